/*
 * Parses a clock string such as '14:30:05' into hours, minutes and seconds, and keeps an optional
 * time zone id.
 */
package com.raldaro.nitro.service.query.parser.ir;

import java.util.StringTokenizer;

public class ClockTime {
   /**
    * Kept unparsed; null means no clock time was given, which At checks before changing a
    * calendar.
    */
   private String mTime = null;
   private String mTimeZone = null;
   private int mHours = 0;
   private int mMinutes = 0;
   private int mSeconds = 0;

   public ClockTime(String time, String timezone) {
      this.mTime = time;
      // An empty zone string is treated like null.
      if (timezone != null && !timezone.equals("")) {
         this.mTimeZone = timezone;
      }

      if (time != null) {
         // Colons and spaces both separate fields, and missing trailing fields stay 0, so '9:15'
         // gives 9 h 15 min 0 s. A non-numeric field makes Integer.valueOf throw
         // NumberFormatException, and values are not range-checked.
         StringTokenizer st = new StringTokenizer(time.trim(), ": ");
         if (st.hasMoreTokens()) {
            this.mHours = Integer.valueOf(st.nextToken());
            if (st.hasMoreTokens()) {
               this.mMinutes = Integer.valueOf(st.nextToken());
               if (st.hasMoreTokens()) {
                  this.mSeconds = Integer.valueOf(st.nextToken());
               }
            }
         }

      }
   }

   public String getTime() {
      return this.mTime;
   }

   public String getTimeZone() {
      return this.mTimeZone;
   }

   public int getHours() {
      return this.mHours;
   }

   public int getMinutes() {
      return this.mMinutes;
   }

   public int getSeconds() {
      return this.mSeconds;
   }
}
