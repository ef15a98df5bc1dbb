/*
 * Decides whether a time is in a schedule that combines its own time period, inherited from
 * TimePeriodSchedule, with up to three optional component schedules, and finds the nearest
 * included or excluded time before or after a given time. A time counts as included only when the
 * own period and base schedule include it, the exclude schedule does not, and the intersect
 * schedule does. The included-time searches keep moving a candidate through the own period and
 * each component in turn until a full pass leaves it unchanged. A ScheduleInfiniteLoopWatcher ends
 * that search early. The excluded-time searches take the nearest time any one part would exclude.
 * Long.MIN_VALUE marks "no such time" in every search, setManaged spreads to the components, and
 * the JiBX methods read and write the three components as wrapper elements after a
 * time-period-schedule element.
 */
package com.raldaro.nitro.service.schedule;

import java.io.Serializable;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Combines a base schedule, an exclude schedule and an intersect schedule with this
 * schedule's own time period. A time is included when the own time period includes it,
 * the base schedule (if any) includes it, the exclude schedule (if any) does not include
 * it and the intersect schedule (if any) includes it.
 */
public class CompoundSchedule
        extends TimePeriodSchedule
        implements Serializable, IUnmarshallable, IMarshallable
{
    /**
     * The base schedule.
     */
    private Schedule mBaseSchedule = null;
    /**
     * The schedule of periods to exclude.
     */
    private Schedule mExcludeSchedule = null;
    /**
     * The schedule that included periods must also fall in.
     */
    private Schedule mIntersectSchedule = null;

    /**
     * Default constructor needed for JiBX.
     */
    CompoundSchedule()
    {
    }

    /**
     * At least one of these schedules needs to be non-null.
     * @param studyBaseSchedule Base schedule to build other schedules from.
     * @param studyExcludeSchedule schedule of periods to be excluded.
     * @param studyIntersectSchedule schedule that included periods must also fall in.
     */
    public CompoundSchedule(Schedule studyBaseSchedule,
                            Schedule studyExcludeSchedule,
                            Schedule studyIntersectSchedule)
    {
        // This check runs only when assertions are enabled; without them all three may be null,
        // and then every query reduces to the own time period alone, as it does after the JiBX
        // no-argument constructor.
        assert((studyBaseSchedule != null
             || studyExcludeSchedule != null
             || studyIntersectSchedule != null));

        // The references are stored as passed, so the caller's schedule objects become the
        // components and are the ones later marked by setManaged.
        mBaseSchedule = studyBaseSchedule;
        mExcludeSchedule = studyExcludeSchedule;
        mIntersectSchedule = studyIntersectSchedule;
    }

    /**
     * @return Get the base schedule.
     */
    public Schedule getBaseSchedule() {
        return mBaseSchedule;
    }

    /**
     * @param baseSchedule The baseSchedule to set.
     */
    public void setBaseSchedule(Schedule baseSchedule){
        // Each setter, including the two below, calls checkNotManaged before replacing a
        // component, so components are meant to be set before setManaged is called on this
        // compound.
        checkNotManaged();
        mBaseSchedule = baseSchedule;
    }

    /**
     * @return the excludeSchedule
     */
    public Schedule getExcludeSchedule() {
        return mExcludeSchedule;
    }

    /**
     * @param excludeSchedule the excludeSchedule to set
     */
    public void setExcludeSchedule(Schedule excludeSchedule){
        checkNotManaged();
        mExcludeSchedule = excludeSchedule;
    }

    /**
     * @return the intersectSchedule
     */
    public Schedule getIntersectSchedule() {
        return mIntersectSchedule;
    }

    /**
     * @param intersectScheduleToSet the intersectSchedule to set
     */
    public void setIntersectSchedule(Schedule intersectScheduleToSet) {
        checkNotManaged();
        mIntersectSchedule = intersectScheduleToSet;
    }

    /*
     * (non-Javadoc)
     * @see com.raldaro.nitro.service.schedule.TimePeriodSchedule#getPreviousIncludedTime(long)
     */
    @SuppressWarnings("boxing")
    @Override
    public long getPreviousIncludedTime(long timeToSetBackMilliSeconds)
    {
        // Becomes true whenever any part moves the candidate earlier, which forces another full
        // pass so that every part re-checks the new candidate.
        boolean required;
        // The watcher is fetched on each call and released in the finally block, including on the
        // early Long.MIN_VALUE returns inside the loop.
        ScheduleInfiniteLoopWatcher ilw = ScheduleInfiniteLoopWatcher.getInstance();
        try {

            do {
                required = false;

                // Each pass starts from the own time period. Example: the own period includes
                // everything, the base includes 09:00 to 17:00 daily, and the input is 20:00. The
                // base pulls the candidate back to its last included time near 17:00, which sets
                // required, and the next pass confirms that time with every part.
                long prevTimeBasis = super.getPreviousIncludedTime(timeToSetBackMilliSeconds);
                // If any part has no earlier included time, the compound has none either, so
                // Long.MIN_VALUE is returned at once.
                if(prevTimeBasis == Long.MIN_VALUE) {
                    return Long.MIN_VALUE;
                }

                if(mBaseSchedule != null) {
                    long tempPrevTime = mBaseSchedule.getPreviousIncludedTime(prevTimeBasis);
                    if (tempPrevTime == Long.MIN_VALUE) {
                        return Long.MIN_VALUE;
                    }
                    // Only a strictly earlier answer replaces the candidate. Later components are
                    // queried with the value already lowered, so the order base, exclude,
                    // intersect determines what each one sees.
                    if (tempPrevTime < prevTimeBasis) {
                        prevTimeBasis = tempPrevTime;
                        required = true;
                    }
                }

                if(mExcludeSchedule != null) {
                    // The compound includes only times that the exclude schedule excludes, so this
                    // asks for the exclude schedule's previous excluded time instead of its
                    // included time.
                    long tempPrevTime = mExcludeSchedule.getPreviousExcludedTime(prevTimeBasis);
                    if (tempPrevTime == Long.MIN_VALUE) {
                            return Long.MIN_VALUE;
                    }
                    if (tempPrevTime < prevTimeBasis) {
                        prevTimeBasis = tempPrevTime;
                        required = true;
                    }
                }

                if(mIntersectSchedule != null) {
                    long tempPrevTime = mIntersectSchedule.getPreviousIncludedTime(prevTimeBasis);
                    if (tempPrevTime == Long.MIN_VALUE) {
                        return Long.MIN_VALUE;
                    }
                    if (tempPrevTime < prevTimeBasis) {
                        prevTimeBasis = tempPrevTime;
                        required = true;
                    }
                }
                // The lowered candidate becomes the next pass's input. The loop stops once a pass
                // changes nothing, because then all parts agree the time is included.
                timeToSetBackMilliSeconds = prevTimeBasis;
            } while(!ilw.isInfiniteLoop() && required);

            // If the watcher ended the loop, the candidate may not satisfy every part, so
            // Long.MIN_VALUE is returned instead of that candidate.
            if (ilw.isInfiniteLoop()) {
                timeToSetBackMilliSeconds = Long.MIN_VALUE;
            }

        } finally {
            ilw.release();
        }

        return timeToSetBackMilliSeconds;
    }

    /*
     * (non-Javadoc)
     * @see com.raldaro.nitro.service.schedule.TimePeriodSchedule#getPreviousExcludedTime(long)
     */
    @SuppressWarnings("boxing")
    @Override
    public long getPreviousExcludedTime(long timeToSetBackMilliSeconds) {

        // A time is excluded by the compound when the own period, the base or the intersect
        // schedule excludes it, or when the exclude schedule includes it. The latest such
        // candidate at or before the input wins, and an exact match with the input returns
        // immediately.
        long bestExcludeTimeSoFar = super.getPreviousExcludedTime(timeToSetBackMilliSeconds);
        if(bestExcludeTimeSoFar == timeToSetBackMilliSeconds) {
            return bestExcludeTimeSoFar;
        }

        // A missing base yields Long.MIN_VALUE, which the condition below skips, so a null
        // component never becomes the answer.
        long tempPrevTime = (mBaseSchedule != null)
                ? mBaseSchedule.getPreviousExcludedTime(timeToSetBackMilliSeconds)
                : Long.MIN_VALUE;
        if(tempPrevTime == timeToSetBackMilliSeconds) {
            return timeToSetBackMilliSeconds;
        } else if( tempPrevTime != Long.MIN_VALUE
                && ((tempPrevTime > bestExcludeTimeSoFar) || bestExcludeTimeSoFar == Long.MIN_VALUE)) {
            // Example: with input 100, the own period gives 40 and the base gives 70, so the best
            // becomes 70. If the exclude schedule then includes 90, the best becomes 90. An
            // intersect answer of Long.MIN_VALUE leaves it at 90.
            bestExcludeTimeSoFar = tempPrevTime;
        }

        // The direction is swapped here: the exclude schedule's included times are times the
        // compound excludes.
        tempPrevTime = (mExcludeSchedule != null)
                ? mExcludeSchedule.getPreviousIncludedTime(timeToSetBackMilliSeconds)
                : Long.MIN_VALUE;
        if(tempPrevTime == timeToSetBackMilliSeconds) {
            return timeToSetBackMilliSeconds;
        } else if( tempPrevTime != Long.MIN_VALUE
                && (   (tempPrevTime > bestExcludeTimeSoFar)
                    || bestExcludeTimeSoFar == Long.MIN_VALUE)) {
            bestExcludeTimeSoFar = tempPrevTime;
        }

        tempPrevTime = (mIntersectSchedule != null)
                    ? mIntersectSchedule.getPreviousExcludedTime(timeToSetBackMilliSeconds)
                    : Long.MIN_VALUE;
        if(tempPrevTime == timeToSetBackMilliSeconds) {
            return timeToSetBackMilliSeconds;
        } else if( tempPrevTime != Long.MIN_VALUE
                && (   (tempPrevTime > bestExcludeTimeSoFar)
                    || bestExcludeTimeSoFar == Long.MIN_VALUE)) {
            bestExcludeTimeSoFar = tempPrevTime;
        }
        // This is Long.MIN_VALUE only when the own period and every non-null component returned
        // Long.MIN_VALUE.
        return bestExcludeTimeSoFar;
    }

    @SuppressWarnings("boxing")
    @Override
    public long getNextIncludedTime(long timeToSetBackMilliSeconds)
    {
        // Mirrors getPreviousIncludedTime but moves the candidate later. A pass repeats when any
        // part pushes it forward, and Long.MIN_VALUE, not Long.MAX_VALUE, still means "none".
        ScheduleInfiniteLoopWatcher ilw = ScheduleInfiniteLoopWatcher.getInstance();

        try {
            long nextTimeBasis;
            boolean required;
            do {
                required = false;

                nextTimeBasis = super.getNextIncludedTime(timeToSetBackMilliSeconds);
                // Long.MIN_VALUE from the own period means no later included time exists, so the
                // search ends here.
                if(nextTimeBasis == Long.MIN_VALUE) {
                    return Long.MIN_VALUE;
                }

                // Now check against the component schedules.
                if(mBaseSchedule != null) {
                    long tempPrevTime = mBaseSchedule.getNextIncludedTime(nextTimeBasis);
                    if (tempPrevTime == Long.MIN_VALUE) {
                        return Long.MIN_VALUE;
                    }
                    // Only a strictly later answer replaces the candidate and demands another
                    // pass. An equal answer means this component already includes the candidate.
                    if (tempPrevTime > nextTimeBasis) {
                        nextTimeBasis = tempPrevTime;
                        required = true;
                    }
                }

                if(mExcludeSchedule != null) {
                    // The next time the exclude schedule excludes is the next point where it stops
                    // blocking the compound.
                    long tempPrevTime = mExcludeSchedule.getNextExcludedTime(nextTimeBasis);
                    if (tempPrevTime == Long.MIN_VALUE) {
                            return Long.MIN_VALUE;
                    }
                    if (tempPrevTime > nextTimeBasis) {
                        nextTimeBasis = tempPrevTime;
                        required = true;
                    }
                }

                if(mIntersectSchedule != null) {
                    long tempPrevTime = mIntersectSchedule.getNextIncludedTime(nextTimeBasis);
                    if (tempPrevTime == Long.MIN_VALUE) {
                        return Long.MIN_VALUE;
                    }
                    if (tempPrevTime > nextTimeBasis) {
                        nextTimeBasis = tempPrevTime;
                        required = true;
                    }
                }
                // The raised candidate feeds the next pass. When a pass moves nothing, this value
                // is the result.
                timeToSetBackMilliSeconds = nextTimeBasis;
            } while(!ilw.isInfiniteLoop() && required);

            // A watcher-ended search reports Long.MIN_VALUE instead of a candidate that some part
            // may still reject.
            if (ilw.isInfiniteLoop()) {
                timeToSetBackMilliSeconds = Long.MIN_VALUE;
            }

        } finally {
            // Releasing here pairs with getInstance above on every exit path, including the early
            // returns.
            ilw.release();
        }

        return timeToSetBackMilliSeconds;

    }

    /*
     * (non-Javadoc)
     * @see com.raldaro.nitro.service.schedule.TimePeriodSchedule#getNextExcludedTime(long)
     */
    @SuppressWarnings("boxing")
    @Override
    public long getNextExcludedTime(long timeToSetForwardMilliSeconds)
    {
        // The forward counterpart of getPreviousExcludedTime. It keeps the earliest candidate at
        // or after the input instead of the latest, and returns at once when any part excludes the
        // input itself.
        long bestExcludeTimeSoFar = super.getNextExcludedTime(timeToSetForwardMilliSeconds);
        if(bestExcludeTimeSoFar == timeToSetForwardMilliSeconds) {
            return bestExcludeTimeSoFar;
        }

        long tempNextTime = (mBaseSchedule != null)
                ? mBaseSchedule.getNextExcludedTime(timeToSetForwardMilliSeconds)
                : Long.MIN_VALUE;

        if(tempNextTime == timeToSetForwardMilliSeconds) {
            return timeToSetForwardMilliSeconds;
        } else if (tempNextTime != Long.MIN_VALUE
                && ((tempNextTime < bestExcludeTimeSoFar) || bestExcludeTimeSoFar == Long.MIN_VALUE)) {
            bestExcludeTimeSoFar = tempNextTime;
        }
        // The exclude schedule contributes its next included time, because those are times the
        // compound excludes.
        tempNextTime = (mExcludeSchedule != null)
                ? mExcludeSchedule.getNextIncludedTime(timeToSetForwardMilliSeconds)
                : Long.MAX_VALUE;
        // Example: with input 100, the own period gives 400 and the base gives 250, so the best is
        // 250. If the exclude schedule next includes 180, the best becomes 180.
        if(tempNextTime == timeToSetForwardMilliSeconds) {
            return timeToSetForwardMilliSeconds;
        } else if( tempNextTime != Long.MIN_VALUE
                && ((tempNextTime < bestExcludeTimeSoFar) || bestExcludeTimeSoFar == Long.MIN_VALUE)) {
            bestExcludeTimeSoFar = tempNextTime;
        }

        tempNextTime = (mIntersectSchedule != null)
                    ? mIntersectSchedule.getNextExcludedTime(timeToSetForwardMilliSeconds)
                    : Long.MAX_VALUE;
        if(tempNextTime == timeToSetForwardMilliSeconds) {
            return timeToSetForwardMilliSeconds;
        } else if( tempNextTime != Long.MIN_VALUE
                && ((tempNextTime < bestExcludeTimeSoFar) || bestExcludeTimeSoFar == Long.MIN_VALUE)) {
            bestExcludeTimeSoFar = tempNextTime;
        }
        // This is the earliest candidate any part offered, with Long.MIN_VALUE answers skipped by
        // the conditions above.
        return bestExcludeTimeSoFar;
     }

    /*
     * (non-Javadoc)
     * @see com.raldaro.nitro.service.schedule.TimePeriodSchedule#isIncluded(long)
     */
    @Override
    public boolean isIncluded(long milliSeconds)
    {
        // The checks run in a fixed order and stop at the first one that fails. Only the exclude
        // check is inverted, so a time its schedule includes is rejected.
        if (!super.isIncluded(milliSeconds)) {
            return false;
        }

        if(mBaseSchedule != null) {
            if(!mBaseSchedule.isIncluded(milliSeconds)) {
                return false;
            }
        }

        if(mExcludeSchedule != null) {
            if(mExcludeSchedule.isIncluded(milliSeconds)) {
                return false;
            }
        }

        if(mIntersectSchedule != null) {
            if(!mIntersectSchedule.isIncluded(milliSeconds)) {
                return false;
            }
        }

        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.raldaro.nitro.service.schedule.TimePeriodSchedule#setManaged()
     */
    @Override
    public void setManaged()
    {
        // Marks the own period and then each non-null component, so a component shared with
        // another compound is marked as well.
        super.setManaged();
        if (mBaseSchedule!=null)
            mBaseSchedule.setManaged();
        if (mExcludeSchedule!=null)
            mExcludeSchedule.setManaged();
        if (mIntersectSchedule!=null)
            mIntersectSchedule.setManaged();
    }

    /*
     * (non-Javadoc)
     * @see com.raldaro.nitro.service.schedule.TimePeriodSchedule#specifiesWholeDaysOnly()
     */
    @Override
    public boolean specifiesWholeDaysOnly()
    {
        // A null component places no limit on the result. Any non-null component that does not
        // specify whole days only makes the whole result false.
        return super.specifiesWholeDaysOnly()
            && (mBaseSchedule == null
            || mBaseSchedule.specifiesWholeDaysOnly())
            && (mExcludeSchedule == null
            || mExcludeSchedule.specifiesWholeDaysOnly())
            && (mIntersectSchedule == null
            || mIntersectSchedule.specifiesWholeDaysOnly());
    }
    /**
     * JiBX creates the instance through the no-argument constructor, so all three components stay
     * null until the unmarshal method below fills them.
     */
    public static com.raldaro.nitro.service.schedule.CompoundSchedule JiBX_MonitoringPolicies_newinstance_3_0(UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return new com.raldaro.nitro.service.schedule.CompoundSchedule();
    }
    public final com.raldaro.nitro.service.schedule.CompoundSchedule JiBX_MonitoringPolicies_unmarshal_3_0(UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Reads the superclass attributes from an empty time-period-schedule element, then up to
        // three optional wrapper elements in the fixed order base, exclude, intersect.
        ctx.pushTrackedObject(this);
        ctx.parseToStartTag(null,"time-period-schedule");
        super.JiBX_MonitoringPolicies_unmarshalAttr_2_1(ctx);
        ctx.parsePastStartTag(null,"time-period-schedule");
        ctx.parsePastCurrentEndTag(null,"time-period-schedule");
        // The isAt test makes each wrapper optional. When one is absent, its field keeps its
        // current value instead of being set to null.
        if (((org.jibx.runtime.IUnmarshallingContext)ctx).isAt(null,"base-schedule")) {
            ctx.parsePastStartTag(null,"base-schedule");
            // All three slots use the same abstract Schedule unmarshaller. An empty wrapper, where
            // isPresent is false, sets the field to null.
            this.mBaseSchedule = (com.raldaro.nitro.service.schedule.Schedule)(((org.jibx.runtime.IUnmarshallingContext)ctx).getUnmarshaller(66).isPresent(ctx) ? ((org.jibx.runtime.IUnmarshallingContext)ctx).getUnmarshaller(66).unmarshal(mBaseSchedule, ctx) : null);
            ctx.parsePastCurrentEndTag(null,"base-schedule");
        }
        if (((org.jibx.runtime.IUnmarshallingContext)ctx).isAt(null,"exclude-schedule")) {
            ctx.parsePastStartTag(null,"exclude-schedule");
            this.mExcludeSchedule = (com.raldaro.nitro.service.schedule.Schedule)(((org.jibx.runtime.IUnmarshallingContext)ctx).getUnmarshaller(66).isPresent(ctx) ? ((org.jibx.runtime.IUnmarshallingContext)ctx).getUnmarshaller(66).unmarshal(mExcludeSchedule, ctx) : null);
            ctx.parsePastCurrentEndTag(null,"exclude-schedule");
        }
        if (((org.jibx.runtime.IUnmarshallingContext)ctx).isAt(null,"intersect-schedule")) {
            ctx.parsePastStartTag(null,"intersect-schedule");
            this.mIntersectSchedule = (com.raldaro.nitro.service.schedule.Schedule)(((org.jibx.runtime.IUnmarshallingContext)ctx).getUnmarshaller(66).isPresent(ctx) ? ((org.jibx.runtime.IUnmarshallingContext)ctx).getUnmarshaller(66).unmarshal(mIntersectSchedule, ctx) : null);
            ctx.parsePastCurrentEndTag(null,"intersect-schedule");
        }
        // Pops the object pushed by pushTrackedObject at the start, keeping the context's object
        // stack balanced.
        ctx.popObject();
        return this;
    }
    /**
     * The same index selects this class's unmarshaller and marshaller in the two methods below.
     */
    public int JiBX_getIndex() { return 86; }
    public void unmarshal(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Delegates to the context's unmarshaller registered at this index, which drives the
        // unmarshal method above.
        ctx.getUnmarshaller(86).unmarshal(this, ctx);
    }

    /**
     * Writes the superclass attributes on an empty time-period-schedule element, then always emits
     * all three wrapper elements in the order the reader expects. A null component becomes an
     * empty wrapper, which the reader turns back into null.
     */
    public final void JiBX_MonitoringPolicies_marshal_3_0(MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.pushObject(this);
        ctx.startTagAttributes(0,"time-period-schedule");
        super.JiBX_MonitoringPolicies_marshalAttr_2_1(ctx);
        // The own period is written as attributes only, so its element is closed empty; this
        // matches the reader, which moves past its end tag right away.
        ctx.closeStartEmpty();
        ctx.startTag(0,"base-schedule");
        if (this.mBaseSchedule != null) {
            ((IAbstractMarshaller)((org.jibx.runtime.IMarshallingContext)ctx).getMarshaller(66,"com.raldaro.nitro.service.schedule.Schedule")).baseMarshal(mBaseSchedule, ctx);
        }
        ctx.endTag(0,"base-schedule");
        ctx.startTag(0,"exclude-schedule");
        if (this.mExcludeSchedule != null) {
            ((IAbstractMarshaller)((org.jibx.runtime.IMarshallingContext)ctx).getMarshaller(66,"com.raldaro.nitro.service.schedule.Schedule")).baseMarshal(mExcludeSchedule, ctx);
        }
        ctx.endTag(0,"exclude-schedule");
        ctx.startTag(0,"intersect-schedule");
        if (this.mIntersectSchedule != null) {
            ((IAbstractMarshaller)((org.jibx.runtime.IMarshallingContext)ctx).getMarshaller(66,"com.raldaro.nitro.service.schedule.Schedule")).baseMarshal(mIntersectSchedule, ctx);
        }
        ctx.endTag(0,"intersect-schedule");
        // Balances the pushObject at the start of marshalling.
        ctx.popObject();
    }

    /**
     * Delegates to the context's marshaller registered at index 86 for this class name.
     */
    public void marshal(org.jibx.runtime.IMarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        ctx.getMarshaller(86, "com.raldaro.nitro.service.schedule.CompoundSchedule").marshal(this, ctx);
    }
    /**
     * Names the binding factory that JiBX uses for this class's marshalling and unmarshalling.
     */
    public static final java.lang.String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
}
