/*
 * Represents an explicit span given as two raw long values, returned unchanged as start and end
 * whatever the now, unit or environment; it has no offset.
 */
package com.raldaro.nitro.service.query.parser.ir;

import com.raldaro.nitro.service.query.parser.walker.inmemory.IMEnvironment;

import java.util.Calendar;

public class Between extends Time {
   private long mStart;
   private long mEnd;

   /**
    * Both strings must parse as longs, or Long.parseLong throws NumberFormatException.
    */
   public Between(String start, String end) {
      this(Long.parseLong(start), Long.parseLong(end));
   }

   public Between(long start, long end) {
      super((TimeOffset)null);
      this.mStart = start;
      this.mEnd = end;
   }

   public long getStartTime(long now, int calendarUnit, IMEnvironment env) {
      return this.mStart;
   }

   public long getEndTime(long now, int calendarUnit, IMEnvironment env) {
      return this.mEnd;
   }

   /**
    * Nothing to adjust, since the span never uses a calendar.
    */
   protected void modifyCalendar(Calendar cal) {
   }
}
