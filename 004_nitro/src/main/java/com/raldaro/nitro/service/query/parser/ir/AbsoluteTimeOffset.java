/*
 * Holds a fixed calendar date, built either from a 1-based month number or from an English month
 * name, for use as a time offset. Both constructors store a GregorianCalendar at midnight of that
 * day in the default time zone, and the getters read its fields back.
 */
package com.raldaro.nitro.service.query.parser.ir;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AbsoluteTimeOffset implements TimeOffset {
   private Calendar mCal;
   /**
    * Index i holds the three-letter prefix for 0-based month i, matching Calendar's month
    * numbering.
    */
   private static String[] sEnglishMonths = new String[]{"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

   public AbsoluteTimeOffset(int month, int day, int year) {
      // Only the month is range-checked; the calendar is lenient by default, so an out-of-range
      // day rolls over, e.g. month 2 with day 30 reads back as a day in March.
      if (month >= 1 && month <= 12) {
         this.mCal = new GregorianCalendar(year, month - 1, day);
      } else {
         throw new RuntimeException("Month of the year (" + month + ") should be between 1 and 12 inclusive.");
      }
   }

   public AbsoluteTimeOffset(String month, int day, int year) {
      this.mCal = null;
      // Matching is by prefix after trimming and upper-casing, so 'january', ' Jan ' and 'JANUARY'
      // all match index 0, and any word beginning with a month's three letters also matches.
      month = month.trim().toUpperCase(Locale.ENGLISH);

      for(int i = 0; i < 12; ++i) {
         if (month.startsWith(sEnglishMonths[i])) {
            this.mCal = new GregorianCalendar(year, i, day);
            return;
         }
      }

      // No month matched, so the message lists all twelve accepted prefixes.
      StringBuffer sb = new StringBuffer();

      for(int i = 0; i < 12; ++i) {
         sb.append(' ').append(sEnglishMonths[i]);
      }

      throw new RuntimeException("Malformed month: '" + month + "' : " + " Please use one of:" + sb.toString());
   }

   public void debugDump(String indent, StringBuffer sb) {
      sb.append(indent).append(this.toString()).append('\n');
   }

   public int getYear() {
      return this.mCal.get(Calendar.YEAR);
   }

   /**
    * The result is 0-based (January is 0), unlike the 1-based constructor argument.
    */
   public int getMonth() {
      return this.mCal.get(Calendar.MONTH);
   }

   public int getDay() {
      return this.mCal.get(Calendar.DAY_OF_MONTH);
   }
}
