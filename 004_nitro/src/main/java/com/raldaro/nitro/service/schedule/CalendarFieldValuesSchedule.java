package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.cartridge.api.JiBX_MungeAdapter;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Schedule that includes a timestamp only when the chosen Calendar field's value is one of the
 * included values and the inherited time period also includes it. Negative included values count
 * back from the field's actual maximum in the timestamp's cycle, so -1 is the last value.
 */
public class CalendarFieldValuesSchedule extends TimePeriodSchedule implements Serializable, IUnmarshallable,
      IMarshallable {

   /**
    * Returned by the in-cycle search helpers when no value qualifies; callers compare against
    * Integer.MIN_VALUE, which is the same number.
    */
   private static final int INVALID_VALUE = Integer.MIN_VALUE;

   private int mCalendarField;
   private int[] mIncludedValues;

   public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

   /**
    * Empty constructor for unmarshalling; the fields stay unset until the binding fills them.
    */
   CalendarFieldValuesSchedule() {
   }

   public CalendarFieldValuesSchedule(int calendarField, int includedValue) {
      setCalendarField(calendarField);
      setIncludedValues(new int[] { includedValue });
   }

   public CalendarFieldValuesSchedule(int calendarField, int[] includedValues) {
      setCalendarField(calendarField);
      setIncludedValues(includedValues);
   }

   public int getCalendarField() {
      return mCalendarField;
   }

   /**
    * @param calendarField
    *           One of the {@link Calendar} field constants
    */
   public void setCalendarField(int calendarField) {
      checkNotManaged();
      checkSupportedField(calendarField);

      mCalendarField = calendarField;
   }

   /**
    * Returns a copy so callers cannot reorder or change the sorted array this schedule depends on.
    */
   public int[] getIncludedValues() {
      int[] copy = new int[mIncludedValues.length];
      System.arraycopy(mIncludedValues, 0, copy, 0, mIncludedValues.length);
      return copy;
   }

   /**
    * Stores a sorted copy. Sorting puts every negative value ahead of the non-negative ones, which
    * getIncludedValuesInCycle relies on. Duplicates are kept.
    */
   public void setIncludedValues(int[] includedValues) {
      assert includedValues != null;
      // Must run before the copy so a managed schedule is left untouched.
      checkNotManaged();

      mIncludedValues = new int[includedValues.length];
      System.arraycopy(includedValues, 0, mIncludedValues, 0, includedValues.length);
      Arrays.sort(mIncludedValues);
   }

   @Override
   public boolean isIncluded(long timestamp) {
      // first check the low-level time period
      if (!super.isIncluded(timestamp)) {
         return false;
      }

      // Negative values are resolved for each timestamp because the actual maximum varies by
      // cycle. For example, DAY_OF_MONTH value -1 gives 29 + -1 + 1 = 29 in a 29-day February and
      // 31 in January.
      Calendar cal = CalendarUtil.getJavaCalendar(timestamp);
      int field = cal.get(mCalendarField);
      for (int i = 0; i < mIncludedValues.length; i++) {
         int includedValue = mIncludedValues[i];
         if (includedValue < 0) {
            includedValue = cal.getActualMaximum(mCalendarField) + includedValue + 1;
         }
         if (field == includedValue) {
            return true;
         }
      }
      return false;
   }

   @Override
   public long getPreviousIncludedTime(long timestamp) {
      // Checking first returns an included timestamp unchanged, so the cycle search only runs from
      // an excluded point.
      if (isIncluded(timestamp)) {
         return timestamp;
      }

      // The watcher is released in finally on every return path, including the early return inside
      // the loop.
      ScheduleInfiniteLoopWatcher watcher = ScheduleInfiniteLoopWatcher.getInstance();
      try {
         timestamp = super.getPreviousIncludedTime(timestamp);
         // The number of cycles is bounded per field by getMaximumSearchCycles; YEAR allows a
         // single pass, since i <= 0. Long.MIN_VALUE from the super search ends the loop.
         for (int i = 0; (timestamp != Long.MIN_VALUE) && (i <= getMaximumSearchCycles(mCalendarField)); i++) {
            int fieldValue = CalendarUtil.getCalendarField(mCalendarField, timestamp);
            // Looks for the latest included value strictly before the current one in this cycle,
            // hence fieldValue - 1.
            int prevIncluded = getMaximumIncludedInCycle(timestamp, fieldValue - 1);
            if (prevIncluded != Integer.MIN_VALUE) {
               // The end of that period is passed back through the base period so a bound on the
               // time period still applies.
               return super.getPreviousIncludedTime(CalendarUtil.getEndOfPeriodInCycle(mCalendarField, timestamp, prevIncluded));
            } else {
               // move back a cycle
               timestamp = super.getPreviousIncludedTime(CalendarUtil.getEndOfPreviousCycle(mCalendarField,  timestamp));
               // The end of the previous cycle may be included already, which saves another pass
               // through the loop.
               if (isIncluded(timestamp)) {
                  return timestamp;
               }
            }
         }
         // Long.MIN_VALUE means nothing was found within the bounded search.
         return Long.MIN_VALUE;
      } finally {
         watcher.release();
      }
   }

   @Override
   public long getPreviousExcludedTime(long timestamp) {
      if (!isIncluded(timestamp)) {
         return timestamp;
      }

      // Unlike the included searches, this one does not go through super. Start time limits are
      // checked by hand below.
      for (int i = 0; (i <= getMaximumSearchCycles(mCalendarField)) && (timestamp != Long.MIN_VALUE); i++) {
         int field = CalendarUtil.getCalendarField(mCalendarField, timestamp);
         int prevExcluded = getMaximumExcludedInCycle(timestamp, field - 1);
         if (prevExcluded != Integer.MIN_VALUE) {
            timestamp = CalendarUtil.getEndOfPeriodInCycle(mCalendarField, timestamp, prevExcluded);
            // A result before the start time is clamped to just before the start, since everything
            // before the start counts as excluded.
            if (hasStartTime() && timestamp < getStartTime()) {
               return getStartTime() - 1;
            }
            assert !isIncluded(timestamp);
            return timestamp;
         } else {
            // Looking at previous cycle
            timestamp = CalendarUtil.getEndOfPreviousCycle(mCalendarField, timestamp);
            if (hasStartTime() && timestamp < getStartTime()) {
               return getStartTime() - 1;
            }
            if (!isIncluded(timestamp)) {
               return timestamp;
            }
         }
      }
      return Long.MIN_VALUE;
   }

   @Override
   public long getNextIncludedTime(long timestamp) {
      if (isIncluded(timestamp)) {
         return timestamp;
      }

      timestamp = super.getNextIncludedTime(timestamp);
      for (int i = 0; (i <= getMaximumSearchCycles(mCalendarField)) && (timestamp != Long.MIN_VALUE); i++) {
         int fieldValue = CalendarUtil.getCalendarField(mCalendarField, timestamp);
         int nextIncluded = getMinimumIncludedInCycle(timestamp, fieldValue + 1);
         if (nextIncluded != Integer.MIN_VALUE) {
            return super.getNextIncludedTime(CalendarUtil.getStartOfPeriodInCycle(mCalendarField, timestamp, nextIncluded));
         } else {
            // look in next cycle
            timestamp = super.getNextIncludedTime(CalendarUtil.getStartOfNextCycle(mCalendarField, timestamp));
            if (isIncluded(timestamp)) {
               return timestamp;
            }
         }
      }
      return Long.MIN_VALUE;
   }

   @Override
   public long getNextExcludedTime(long timestamp) {
      if (!isIncluded(timestamp)) {
         return timestamp;
      }

      for (int i = 0; (i <= getMaximumSearchCycles(mCalendarField)) && (timestamp != Long.MIN_VALUE); i++) {
         int field = CalendarUtil.getCalendarField(mCalendarField, timestamp);
         // Searches strictly after the current value, hence field + 1.
         int nextExcluded = getMinimumExcludedInCycle(timestamp, field + 1);
         if (nextExcluded != Integer.MIN_VALUE) {
            timestamp = CalendarUtil.getStartOfPeriodInCycle(mCalendarField, timestamp, nextExcluded);
            // A result past expiry is clamped to the expiry time, which the base period treats as
            // excluded.
            if (hasExpiry() && timestamp > getExpiry()) {
               return getExpiry();
            }
            assert !isIncluded(timestamp);
            return timestamp;
         } else {
            // look in next cycle
            timestamp = CalendarUtil.getStartOfNextCycle(mCalendarField, timestamp);
            if (hasExpiry() && timestamp > getExpiry()) {
               return getExpiry();
            }
            if (!isIncluded(timestamp)) {
               return timestamp;
            }
         }
      }
      return Long.MIN_VALUE;
   }

   @Override
   public boolean specifiesWholeDaysOnly() {
      // Only date-level fields can keep whole-day granularity; time-of-day fields never do.
      switch (mCalendarField) {
         case Calendar.YEAR:
         case Calendar.MONTH:
         case Calendar.WEEK_OF_YEAR:
         case Calendar.WEEK_OF_MONTH:
         case Calendar.DAY_OF_MONTH:
         case Calendar.DAY_OF_YEAR:
         case Calendar.DAY_OF_WEEK:
            return super.specifiesWholeDaysOnly();

         default:
            return false;
      }
   }

   /**
    * Returns a deep copy of this instance's list of included values, sorted in
    * ascending order, normalised so that negative numbers are replaced by
    * positive numbers that represent the same date in the given calendar.
    */
   private int[] getIncludedValuesInCycle(Calendar cal) {
      int[] includedValueCopy = getIncludedValues();
      int actualMaximum = cal.getActualMaximum(mCalendarField);
      // Only the leading entries can be negative because the stored array is sorted, so the loop
      // stops at the first non-negative one. With a 31-day maximum, -1 becomes 31 and -2 becomes
      // 30. The array is sorted again because the shifted values can land anywhere.
      for (int i = 0; (i < includedValueCopy.length) && (includedValueCopy[i] < 0); i++) {
         includedValueCopy[i] += actualMaximum + 1;
      }
      Arrays.sort(includedValueCopy);
      return includedValueCopy;
   }

   /**
    * Returns the smallest value in the current field on the given day that is
    * included by this policy, or
    * {@link CalendarFieldValuesSchedule#INVALID_VALUE} if no such value exists.
    *
    * @param threshold
    *           the value at or above which the returned value must lie
    */
   private int getMinimumIncludedInCycle(long time, int threshold) {
      Calendar cal = CalendarUtil.getJavaCalendar(time);

      int actualMaximum = cal.getActualMaximum(mCalendarField);
      // A threshold above the cycle's maximum can never match, so the array is not copied in that
      // case.
      if (threshold <= actualMaximum) {
         int[] includedValueCopy = getIncludedValuesInCycle(cal);

         int actualMinimum = cal.getActualMinimum(mCalendarField);
         // week-of-month numbering is treated as starting at 1
         if ((mCalendarField == Calendar.WEEK_OF_MONTH) && (cal instanceof GregorianCalendar)) {
            actualMinimum = 1;
         }

         // loop through included values, return first valid one that is past
         // threshold
         for (int i = 0; i < includedValueCopy.length; i++) {
            int value = includedValueCopy[i];
            // Values below the minimum are skipped, not rejected, because a later value in the
            // sorted array may still be in range.
            if (value >= actualMinimum) {
               if (value <= actualMaximum) {
                  if (value >= threshold) {
                     return value;
                  }
               } else {
                  // all other values will also be larger
                  return INVALID_VALUE;
               }
            }
         }
      }
      return INVALID_VALUE;
   }

   /**
    * Returns the largest value in the current field on the given day that is
    * included by this policy, or
    * {@link CalendarFieldValuesSchedule#INVALID_VALUE} if no such value exists.
    *
    * @param threshold
    *           the value at or below which the returned value must lie
    */
   private int getMaximumIncludedInCycle(long time, int threshold) {
      Calendar cal = CalendarUtil.getJavaCalendar(time);

      int actualMinimum = cal.getActualMinimum(mCalendarField);
      // week-of-month numbering is treated as starting at 1
      if ((mCalendarField == Calendar.WEEK_OF_MONTH) && (cal instanceof GregorianCalendar)) {
         actualMinimum = 1;
      }

      // A threshold below the minimum can never match, so the search returns at once.
      if (threshold >= actualMinimum) {
         int[] includedValueCopy = getIncludedValuesInCycle(cal);

         int actualMaximum = cal.getActualMaximum(mCalendarField);

         // loop through included values, return first valid one that falls
         // before threshold
         for (int i = includedValueCopy.length - 1; i >= 0; i--) {
            int value = includedValueCopy[i];
            if (value <= actualMaximum) {
               if (value >= actualMinimum) {
                  if (value <= threshold) {
                     return value;
                  }
               } else {
                  // all other values will also be smaller
                  return INVALID_VALUE;
               }
            }
         }
      }
      return INVALID_VALUE;
   }

   /**
    * Returns the smallest value in the current field on the given day that is
    * not included by this policy, or
    * {@link CalendarFieldValuesSchedule#INVALID_VALUE} if no such value exists.
    *
    * @param threshold
    *           the value at or above which the returned value must lie
    */
   private int getMinimumExcludedInCycle(long time, int threshold) {
      Calendar cal = CalendarUtil.getJavaCalendar(time);

      int actualMaximum = cal.getActualMaximum(mCalendarField);
      if (threshold <= actualMaximum) {
         int[] includedValueCopy = getIncludedValuesInCycle(cal);

         int actualMinimum = cal.getActualMinimum(mCalendarField);
         // week-of-month numbering is treated as starting at 1
         if ((mCalendarField == Calendar.WEEK_OF_MONTH) && (cal instanceof GregorianCalendar)) {
            actualMinimum = 1;
         }

         // loop through included values, return |threshold| if no included
         // values match
         int nextExcluded = (actualMinimum < threshold) ? threshold : actualMinimum;
         // continue finding included values
         for (int i = 0; (i < includedValueCopy.length) && (nextExcluded <= actualMaximum); i++) {
            int value = includedValueCopy[i];
            // if value is not valid (non-existent in cycle)
            if ((value > actualMaximum)) {
               // Out-of-range values are capped at max+1 so the candidate is compared against the
               // end of the cycle.
               value = actualMaximum + 1; // force later code to test against
               // ActualMax
            }
            if (nextExcluded < value) {
               // we have found an exclusion
               return nextExcluded;
            } else if (nextExcluded == value) {
               // find next possible exclusion
               nextExcluded = value + 1;
            }
         }
         if (nextExcluded <= actualMaximum) {
            return nextExcluded;
         }
      }
      return INVALID_VALUE;
   }

   /**
    * Returns the largest value in the current field on the given day that is
    * not included by this policy, or
    * {@link CalendarFieldValuesSchedule#INVALID_VALUE} if no such value exists.
    *
    * @param threshold
    *           the value at or below which the returned value must lie
    */
   private int getMaximumExcludedInCycle(long time, int threshold) {
      Calendar cal = CalendarUtil.getJavaCalendar(time);

      int actualMinimum = cal.getActualMinimum(mCalendarField);
      // week-of-month numbering is treated as starting at 1
      if ((mCalendarField == Calendar.WEEK_OF_MONTH) && (cal instanceof GregorianCalendar)) {
         actualMinimum = 1;
      }

      if (threshold >= actualMinimum) {
         int[] includedValueCopy = getIncludedValuesInCycle(cal);

         int actualMaximum = cal.getActualMaximum(mCalendarField);

         // loop through included values, return actualMax if no included
         // values below threshold
         int nextExcluded = (actualMaximum > threshold) ? threshold : actualMaximum;
         // continue finding included values
         for (int i = includedValueCopy.length - 1; (i >= 0) && (nextExcluded >= actualMinimum); i--) {
            int value = includedValueCopy[i];
            // if value is not valid (previous to ActualMinimum)
            if ((value < actualMinimum)) {
               value = actualMinimum - 1; // force later code to test against
               // ActualMin
            }

            if (nextExcluded > value) {
               // we have found an exclusion
               return nextExcluded;
            } else if (nextExcluded == value) {
               // find next possible exclusion
               nextExcluded = value - 1;
            }
         }
         if (nextExcluded >= actualMinimum) {
            return nextExcluded;
         }
      }
      return INVALID_VALUE;
   }

   /**
    * Returns the maximum number of cycles to search in when performing searches
    * for the next or previous exclusions or inclusions, to keep nested
    * searches bounded.
    */
   private int getMaximumSearchCycles(int field) {
      // Bounds on how many cycles to step through. A field value may be missing from some cycles,
      // such as day 31 or week 6, and the bound keeps the search from running without end.
      switch (field) {
         case Calendar.YEAR:
            return 0;

         case Calendar.MONTH:
            return 1;

         case Calendar.WEEK_OF_YEAR:
            return 4;

         case Calendar.WEEK_OF_MONTH:
            return 12;

         case Calendar.DAY_OF_MONTH:
            return 4;

         case Calendar.DAY_OF_YEAR:
            return 4;

         case Calendar.DAY_OF_WEEK:
            return 1;

         case Calendar.AM_PM:
         case Calendar.HOUR:
         case Calendar.HOUR_OF_DAY:
         case Calendar.MINUTE:
         case Calendar.SECOND:
         case Calendar.MILLISECOND:
            return 1;

         // Unreachable for fields that passed checkSupportedField.
         default:
            throw new UnsupportedOperationException();
      }
   }

   private void checkSupportedField(int field) {
      switch (field) {
         case Calendar.YEAR:
         case Calendar.MONTH:
         case Calendar.WEEK_OF_YEAR:
         case Calendar.WEEK_OF_MONTH:
         case Calendar.DAY_OF_MONTH:
         case Calendar.DAY_OF_YEAR:
         case Calendar.DAY_OF_WEEK:
         case Calendar.AM_PM:
         case Calendar.HOUR:
         case Calendar.HOUR_OF_DAY:
         case Calendar.MINUTE:
         case Calendar.SECOND:
         case Calendar.MILLISECOND:
            break;

         default:
            // Only these Calendar fields are accepted; any other value is rejected.
            throw new UnsupportedOperationException();
      }
   }

   public static CalendarFieldValuesSchedule JiBX_MonitoringPolicies_newinstance_3_0(UnmarshallingContext ctx)
         throws JiBXException {
      return new CalendarFieldValuesSchedule();
   }

   public final CalendarFieldValuesSchedule JiBX_MonitoringPolicies_unmarshalAttr_3_0(UnmarshallingContext ctx)
         throws JiBXException {
      ctx.pushTrackedObject(this);
      // The field is read directly, without checkSupportedField or checkNotManaged.
      mCalendarField = ctx.attributeInt(null, "calendar-field");
      ctx.popObject();
      return this;
   }

   public final CalendarFieldValuesSchedule JiBX_MonitoringPolicies_unmarshal_3_0(UnmarshallingContext ctx)
         throws JiBXException {
      ctx.pushObject(this);
      if (ctx.isAt(null, "included-values")) {
         ctx.parsePastStartTag(null, "included-values");
         // An existing array is reused as the target, and a new one is created only when none is
         // set.
         int[] includedValues = mIncludedValues;
         if (includedValues == null) {
            includedValues = JiBX_MungeAdapter.JiBX_MonitoringPolicies_newinstance_1_26(ctx);
         }
         mIncludedValues = JiBX_MungeAdapter.JiBX_MonitoringPolicies_unmarshal_1_28(includedValues, ctx);
         ctx.parsePastCurrentEndTag(null, "included-values");
      } else {
         // A missing element leaves mIncludedValues null; getIncludedValues and isIncluded would
         // then throw.
         mIncludedValues = null;
      }
      ctx.popObject();
      return this;
   }

   @Override
   public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
      ctx.getUnmarshaller(85).unmarshal(this, ctx);
   }

   public final void JiBX_MonitoringPolicies_marshalAttr_3_0(MarshallingContext ctx) throws JiBXException {
      ctx.pushObject(this);
      ctx.attribute(0, "calendar-field", Utility.serializeInt(mCalendarField));
      ctx.popObject();
   }

   public final void JiBX_MonitoringPolicies_marshal_3_0(MarshallingContext ctx) throws JiBXException {
      ctx.pushObject(this);
      // A null array writes no element, which matches the unmarshal branch that sets null.
      if (mIncludedValues != null) {
         int[] includedValues = mIncludedValues;
         ctx.startTag(0, "included-values");
         JiBX_MungeAdapter.JiBX_MonitoringPolicies_marshal_1_28(includedValues, ctx);
         ctx.endTag(0, "included-values");
      }
      ctx.popObject();
   }

   @Override
   public void marshal(IMarshallingContext ctx) throws JiBXException {
      ctx.getMarshaller(85, "com.raldaro.nitro.service.schedule.CalendarFieldValuesSchedule").marshal(this, ctx);
   }

   @Override
   public int JiBX_getIndex() {
      return 85;
   }

}
