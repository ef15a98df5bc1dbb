package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.CalendarRecurrenceScheduleInterface;

import java.util.Date;

/**
 * Implementation of {@link CalendarRecurrenceScheduleInterface}.
 */
public abstract class CalendarRecurrenceSchedule extends WrapperSchedule implements CalendarRecurrenceScheduleInterface {

   /**
    * Fields used only when no calendar schedule is set; otherwise the getters defer to the
    * calendar and effective-period schedules.
    */
   protected long mStartTime;
   protected long mDuration;

   /** Expiry time, or {@link Long#MIN_VALUE} if the schedule never expires */
   protected long mExpiry;

   protected CalendarDayBeginEndTimeSchedule mCalendarSchedule;

   /**
    * Only set when {@link #mCalendarSchedule} is not {@code null}
    */
   protected CalendarTimePeriodSchedule mEffectivePeriodSchedule;

   protected CalendarRecurrenceSchedule() {
   }

   /**
    * Creates a recurrence-schedule with the specified duration and expiry.
    *
    * @param expiry
    *           May be {@code null}, in which case the returned schedule will
    *           not expire
    */
   public CalendarRecurrenceSchedule(Date startTime, long duration, Date expiry, CalendarDayBeginEndTimeSchedule calendarSchedule) {
      // startTime must not be null; dereferenced here.
      mStartTime = startTime.getTime();
      mDuration = duration;
      // Long.MIN_VALUE marks no expiry, which hasExpiry treats as invalid.
      mExpiry = (expiry == null) ? Long.MIN_VALUE : expiry.getTime();
      mCalendarSchedule = calendarSchedule;
      if (calendarSchedule != null) {
         // The effective period carries the start and expiry, so the getters read them from it
         // when a calendar schedule is present.
         mEffectivePeriodSchedule = new CalendarTimePeriodSchedule(startTime, expiry, null);
      }
   }

   /**
    * Creates a recurrence-schedule whose first period runs from the start time
    * to the end time.
    *
    * @param expiry
    *           May be {@code null}, in which case the returned schedule will
    *           not expire
    */
   public CalendarRecurrenceSchedule(Date startTime, Date endTime, Date expiry, CalendarDayBeginEndTimeSchedule calendarSchedule) {
      mStartTime = startTime.getTime();
      // Duration is derived. For example, start 1000 and end 4000 give 3000 ms; an end before the
      // start gives a negative value.
      mDuration = endTime.getTime() - startTime.getTime();
      mExpiry = (expiry == null) ? Long.MIN_VALUE : expiry.getTime();
      mCalendarSchedule = calendarSchedule;
      if (calendarSchedule != null) {
         mEffectivePeriodSchedule = new CalendarTimePeriodSchedule(startTime, expiry, null);
      }
   }

   /**
    * Obtains the {@link Schedule} that implements this recurrence-schedule.
    * When a calendar schedule is set, it is combined with the effective period.
    */
   @Override
   protected Schedule getActualSchedule() {
      if (mCalendarSchedule != null) {
         // A new CompoundSchedule is built on every call, combining the calendar schedule with the
         // effective period.
         return new CompoundSchedule(mCalendarSchedule, null, mEffectivePeriodSchedule);
      } else {
         return super.getActualSchedule();
      }
   }

   /**
    * Gets the recurring period's duration, in milliseconds
    */
   public long getDuration() {
      if (mCalendarSchedule != null) {
         return mCalendarSchedule.getDuration();
      }
      return mDuration;
   }

   /**
    * Gets the recurring period's expiry, or {@link Long#MIN_VALUE} if the
    * schedule never expires.
    *
    * @see #hasExpiry()
    */
   public long getExpiry() {
      if (mEffectivePeriodSchedule != null) {
         return mEffectivePeriodSchedule.getExpiry();
      }
      return mExpiry;
   }

   /**
    * Gets whether the recurring period has an expiry.
    *
    * @see #getExpiry()
    */
   public boolean hasExpiry() {
      return isValidTime(getExpiry());
   }

   /**
    * Gets the start of the first recurring period.
    */
   public long getStartTime() {
      if (mEffectivePeriodSchedule != null) {
         return mEffectivePeriodSchedule.getStartTime();
      }
      return mStartTime;
   }

   /**
    * Gets the end time of the first recurring period.
    */
   public long getEndTime() {
      if (mCalendarSchedule != null) {
         return mCalendarSchedule.getEndTime();
      }

      return mStartTime + mDuration;
   }

   /**
    * Gets whether exclusions in the recurring period are forced to be same as
    * {@link #getDuration()}
    */
   public boolean isEnforceDuration() {
      if (mCalendarSchedule != null) {
         return mCalendarSchedule.isEnforceDuration();
      }
      // Without a calendar schedule, exclusions always follow the duration.
      return true;
   }

}
