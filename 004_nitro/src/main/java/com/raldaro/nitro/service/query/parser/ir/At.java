/*
 * Represents a single point in time: a clock time applied to a date given by a time offset. Only
 * getTime yields a value; asking for a span's start or end throws. getTime reads the calendar
 * produced by the inherited getCalendar, and modifyCalendar sets the clock fields on a given
 * calendar.
 */
package com.raldaro.nitro.service.query.parser.ir;

import com.raldaro.nitro.service.query.parser.walker.inmemory.IMEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

public class At extends Time {
   private ClockTime mClock;

   public At(ClockTime clock, TimeOffset to) {
      super(to);
      this.mClock = clock;
   }

   public ClockTime getClock() {
      return this.mClock;
   }

   /**
    * At has no span, so both span methods reject the call instead of returning a value.
    */
   public long getStartTime(long now, int calendarUnit, IMEnvironment env) {
      throw new UnsupportedOperationException("Query does not specify a time span");
   }

   public long getEndTime(long now, int calendarUnit, IMEnvironment env) {
      throw new UnsupportedOperationException("Query does not specify a time span");
   }

   public long getTime(long now, IMEnvironment env) {
      Calendar cal = this.getCalendar(now, env);
      return cal.getTimeInMillis();
   }

   /**
    * Only applies when a clock string was given, so a missing time leaves the calendar's own time
    * of day untouched.
    */
   protected void modifyCalendar(Calendar cal) {
      if (this.mClock.getTime() != null) {
         cal.set(Calendar.HOUR_OF_DAY, this.mClock.getHours());
         cal.set(Calendar.MINUTE, this.mClock.getMinutes());
         cal.set(Calendar.SECOND, this.mClock.getSeconds());
         // Milliseconds are cleared so the result falls exactly on the whole second.
         cal.set(Calendar.MILLISECOND, 0);
         String timeZone = this.mClock.getTimeZone();
         // A zone id that TimeZone does not recognise resolves to GMT.
         if (timeZone != null) {
            cal.setTimeZone(TimeZone.getTimeZone(timeZone));
         }

      }
   }
}
