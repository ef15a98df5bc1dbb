/*
 * Presents a monthly recurrence schedule through the monthly-by-date WCF interface. Every method
 * forwards its call unchanged to the wrapped schedule, and this class holds no state of its own.
 * All answers about inclusion, entry and exit times, duration, expiry and recurrence therefore
 * come straight from the wrapped object.
 */
package com.raldaro.nitro.wcf.type.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.MonthlyRecurrenceScheduleInterface;

import java.util.Date;

public class MonthlyByDateSchedule implements MonthlyByDateScheduleInterface {
   private static final long serialVersionUID = 1L;
   /**
    * Set once in the constructor and never replaced. A null value is not checked, so it would only
    * surface as a NullPointerException on the first forwarded call.
    */
   private MonthlyRecurrenceScheduleInterface original;
   
   
   /**
    * Stores the given schedule as is. Later changes to that object show through every getter here.
    */
   public MonthlyByDateSchedule(MonthlyRecurrenceScheduleInterface mSchedule) {
      this.original = mSchedule;
      
   }

   @Override
   public int getDayOfMonth() {
      // Each getter passes its call, argument and result through without any change or caching.
      return original.getDayOfMonth();
   }

   @Override
   public boolean isIncluded() {
      return original.isIncluded();
   }

   @Override
   public boolean isIncluded(long timestamp) {
      return original.isIncluded(timestamp);
   }

   @Override
   public long getPreviousIncludedTime(long timestamp) {
      return original.getPreviousIncludedTime(timestamp);
   }

   @Override
   public long getPreviousExcludedTime(long timestamp) {
      return original.getPreviousExcludedTime(timestamp);
   }

   @Override
   public long getNextIncludedTime(long timestamp) {
      return original.getNextIncludedTime(timestamp);
   }

   @Override
   public long getNextExcludedTime(long timestamp) {
      return original.getNextExcludedTime(timestamp);
   }

   @Override
   public boolean specifiesWholeDaysOnly() {
      return original.specifiesWholeDaysOnly();
   }

   @Override
   public long getDuration() {
      return original.getDuration();
   }

   @Override
   public boolean hasExpiry() {
      return original.hasExpiry();
   }

   @Override
   public int getEveryNmonth() {
      return original.getEveryNmonth();
   }

   @Override
   public long getExpiry() {
      return original.getExpiry();
   }

   @Override
   public long getStartTime() {
      return original.getStartTime();
   }

   @Override
   public long getEndTime() {
      return original.getEndTime();
   }

   @Override
   public boolean isEnforceDuration() {
      return original.isEnforceDuration();
   }

   @Override
   public boolean isUsingDaysOfWeek() {
      return original.isUsingDaysOfWeek();
   }

   @Override
   public int[] getDaysOfWeek() {
      // The array is returned exactly as the wrapped schedule gives it, with no copy made in this
      // class.
      return original.getDaysOfWeek();
   }

   @Override
   public int getWeekOfMonth() {
      return original.getWeekOfMonth();
   }

   @Override
   public long getNextEntryTime(long timestamp) {
      return original.getNextEntryTime(timestamp);
   }

   @Override
   public long getNextExitTime(long timestamp) {
      return original.getNextExitTime(timestamp);
   }

   @Override
   public long getPreviousEntryTime(long timestamp) {
      return original.getPreviousEntryTime(timestamp);
   }

   @Override
   public long getPreviousExitTime(long timestamp) {
      return original.getPreviousExitTime(timestamp);
   }

   @Override
   public Date getRecurringTimeAfter(Date time) {
      // The Date argument and the Date result both pass through as the same references.
      return original.getRecurringTimeAfter(time);
   }

   @Override
   public Date getRecurringTimeBefore(Date time) {
      return original.getRecurringTimeBefore(time);
   }

}
