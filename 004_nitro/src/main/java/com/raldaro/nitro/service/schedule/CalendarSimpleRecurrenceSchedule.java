package com.raldaro.nitro.service.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.SimpleRecurrenceScheduleInterface;

import java.util.Date;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Represents a simple recurrence-schedule in the calendar that is defined by a
 * time period and a recurring interval.
 */
public class CalendarSimpleRecurrenceSchedule extends CalendarTimePeriodSchedule
      implements SimpleRecurrenceScheduleInterface, IUnmarshallable, IMarshallable {

   private long mDuration;

   private long mRecurrenceInterval;

   private int mRecurrenceLimit;

   private static final int UNLIMITED_RECURRING = -1;

   public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

   /**
    * Used when unmarshalling.
    */
   protected CalendarSimpleRecurrenceSchedule() {
   }

   /**
    * Creates a time-period that recurs without limit until the given expiry.
    *
    * @param recurrenceInterval
    *           The milliseconds to wait between occurrences of this
    *           time-period. Must be zero or greater.
    * @param duration
    *           The milliseconds of this time-period. Must be zero or greater.
    */
   public CalendarSimpleRecurrenceSchedule(Date startTime, long duration, long recurrenceInterval, Date expiry, String timezone) {
      // The base class holds the start, expiry and timezone; this class adds the recurrence
      // fields.
      super(startTime, expiry, timezone);

      // Checked only when assertions are enabled. recurrenceInterval has no check at all.
      assert (duration >= 0);

      mDuration = duration;
      mRecurrenceInterval = recurrenceInterval;
      mRecurrenceLimit = UNLIMITED_RECURRING;
   }

   /**
    * Creates a time-period that will recur a limited number of times.
    * 
    * @param recurrenceInterval
    *           The milliseconds to wait between occurrences of this
    *           time-period. Must be zero or greater.
    * @param duration
    *           The milliseconds of this time-period. Must be zero or greater.
    * @param recurrenceLimit
    *           The number of times this period should recur.
    */
   public CalendarSimpleRecurrenceSchedule(Date startTime, long duration, long recurrenceInterval, int recurrenceLimit, String timezone) {
      // A limited recurrence has no expiry; the number of occurrences bounds it instead.
      super(startTime, null /* no expiry */, timezone);

      assert (duration >= 0);

      mDuration = duration;
      mRecurrenceInterval = recurrenceInterval;
      mRecurrenceLimit = recurrenceLimit;
   }

   /** The amount of time (in ms) each occurrence lasts */
   public long getDuration() {
      return mDuration;
   }

   /**
    * The interval in ms at which this schedule will repeat. Zero means never
    * repeats
    */
   public long getRecurrenceInterval() {
      return mRecurrenceInterval;
   }

   /**
    * The amount of times this schedule needs to recur. -1 if unlimited.
    * 
    * @return The number of recurrences if set, -1 if unlimited recurrences
    */
   public int getRecurrenceLimit() {
      return mRecurrenceLimit;
   }

   public boolean hasRecurrenceLimit() {
      return mRecurrenceLimit != UNLIMITED_RECURRING;
   }

   /** If this schedule recurs */
   public boolean isRecurring() {
      // A limit of 0 or an interval of zero or less means the schedule does not recur. -1 counts
      // as recurring.
      return (mRecurrenceLimit != 0) && (mRecurrenceInterval > 0);
   }

   @Override
   protected Schedule createActualSchedule() {
      // An unlimited schedule is bounded by expiry; a limited one is bounded by count.
      if (mRecurrenceLimit == UNLIMITED_RECURRING) {
         return new SimpleRecurrenceSchedule(getStartTime(), getActualDuration(), mRecurrenceInterval, getActualExpiry());
      }
      return new SimpleRecurrenceSchedule(getStartTime(), getActualDuration(), mRecurrenceInterval, mRecurrenceLimit);
   }

   // A zero duration is treated as one millisecond
   private long getActualDuration() {
      // A zero duration becomes one millisecond so each occurrence covers at least one instant.
      return mDuration == 0 ? 1 : mDuration;
   }

   public static CalendarSimpleRecurrenceSchedule JiBX_MonitoringPolicies_newinstance_4_0(UnmarshallingContext ctx)
         throws JiBXException {
      return new CalendarSimpleRecurrenceSchedule();
   }

   public final CalendarSimpleRecurrenceSchedule JiBX_MonitoringPolicies_unmarshalAttr_4_0(UnmarshallingContext ctx)
         throws JiBXException {
      ctx.pushTrackedObject(this);
      mDuration = ctx.attributeLong(null, "duration");
      mRecurrenceInterval = ctx.attributeLong(null, "recurrence-interval");
      // A missing attribute reads as 0, which means not recurring. Unmarshalling never restores
      // UNLIMITED_RECURRING unless -1 was written.
      mRecurrenceLimit = ctx.attributeInt(null, "recurrence-limit", 0);
      ctx.popObject();
      return this;
   }

   public final CalendarSimpleRecurrenceSchedule JiBX_MonitoringPolicies_unmarshal_4_0(UnmarshallingContext ctx)
         throws JiBXException {
      ctx.pushObject(this);
      ctx.parseToStartTag(null, "calendar-time-period-schedule");
      // The inherited period attributes come from a nested calendar-time-period-schedule element.
      JiBX_MonitoringPolicies_unmarshalAttr_3_1(ctx);
      ctx.parsePastStartTag(null, "calendar-time-period-schedule");
      ctx.parsePastCurrentEndTag(null, "calendar-time-period-schedule");
      ctx.popObject();
      return this;
   }

   @Override
   public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
      ctx.getUnmarshaller(71).unmarshal(this, ctx);
   }

   public final void JiBX_MonitoringPolicies_marshalAttr_4_0(MarshallingContext ctx) throws JiBXException {
      ctx.pushObject(this);
      MarshallingContext context = ctx.attribute(0, "duration", Utility.serializeLong(mDuration))
            .attribute(0, "recurrence-interval", Utility.serializeLong(mRecurrenceInterval));
      // A limit of 0 is not written, and its absence reads back as 0, so the round trip keeps the
      // value.
      if (mRecurrenceLimit != 0) {
         context.attribute(0, "recurrence-limit", Utility.serializeInt(mRecurrenceLimit));
      }
      ctx.popObject();
   }

   public final void JiBX_MonitoringPolicies_marshal_4_0(MarshallingContext ctx) throws JiBXException {
      ctx.pushObject(this);
      ctx.startTagAttributes(0, "calendar-time-period-schedule");
      JiBX_MonitoringPolicies_marshalAttr_3_1(ctx);
      ctx.closeStartEmpty();
      ctx.popObject();
   }

   @Override
   public void marshal(IMarshallingContext ctx) throws JiBXException {
      ctx.getMarshaller(71, "com.raldaro.nitro.service.schedule.CalendarSimpleRecurrenceSchedule").marshal(this, ctx);
   }

   @Override
   public int JiBX_getIndex() {
      return 71;
   }

}
