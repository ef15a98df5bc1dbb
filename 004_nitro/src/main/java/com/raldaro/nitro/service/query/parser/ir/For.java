/*
 * Represents a span of some amount of time ending at the offset-based time: the end is the
 * calendar from getCalendar, and the start is that calendar moved back.
 */
package com.raldaro.nitro.service.query.parser.ir;

import com.raldaro.nitro.service.query.parser.walker.inmemory.IMEnvironment;

import java.util.Calendar;

public class For extends Time {
   private TimeAmount mAmount;

   public For(TimeAmount amount, TimeOffset offset) {
      super(offset);
      this.mAmount = amount;
   }

   public TimeAmount getAmount() {
      return this.mAmount;
   }

   public long getStartTime(long now, int calendarUnit, IMEnvironment env) {
      Calendar cal = this.getCalendar(now, env);
      // The field is the one Time.getTimeUnit gives for the amount's units, and the count is
      // calendarUnit negated to step backwards; e.g. an hour field with calendarUnit 3 puts the
      // start three hours before the end.
      cal.add(Time.getTimeUnit(this.mAmount.getTimeUnits()).mCalendarField, calendarUnit * -1);
      return cal.getTimeInMillis();
   }

   public long getEndTime(long now, int calendarUnit, IMEnvironment env) {
      return this.getCalendar(now, env).getTimeInMillis();
   }

   protected void modifyCalendar(Calendar cal) {
   }
}
