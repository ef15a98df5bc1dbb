/*
 * Shifts a base schedule along the time axis by a fixed offset: a time t is included when the base
 * includes t − offset. Each search method moves the query back by the offset, asks the base, and
 * moves the answer forward again. The Long.MIN_VALUE "none" result passes through unchanged. The
 * offset and the base schedule are read from and written to XML through JiBX, the base as a nested
 * base-schedule element.
 */
package com.raldaro.nitro.service.schedule;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.Utility;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class OffsetSchedule extends BasePeriodSchedule implements IUnmarshallable, IMarshallable {

    /**
     * Every query dereferences this without a null check, so the constructor or unmarshalling must
     * set it before use.
     */
    private Schedule mSchedule;
    private long mOffset;

    OffsetSchedule() {
        /* intentionally empty for unmarshaling */
    }

    public OffsetSchedule(final Schedule schedule, final long offset) {
        assert schedule != null;
        this.mSchedule = schedule;
        this.mOffset = offset;
    }

    @Override
    public boolean isIncluded(final long timestamp) {
        // With an offset of 300, asking about 1000 asks the base about 700. This is plain long
        // arithmetic, so timestamps within the offset of Long.MIN_VALUE or Long.MAX_VALUE wrap
        // around.
        return mSchedule.isIncluded(timestamp - mOffset);
    }

    @Override
    public long getPreviousIncludedTime(final long timestamp) {
        long previousIncludedTime = mSchedule
                .getPreviousIncludedTime(timestamp - mOffset);
        // The sentinel is not shifted, so "no previous time" stays recognisable. With offset 300
        // the base's 5000 becomes 5300, but Long.MIN_VALUE stays Long.MIN_VALUE rather than
        // turning into a real-looking value.
        if (previousIncludedTime != Long.MIN_VALUE) {
            return previousIncludedTime + mOffset;
        }
        return Long.MIN_VALUE;
    }

    @Override
    public long getPreviousExcludedTime(final long timestamp) {
        long previousExcludedTime = mSchedule
                .getPreviousExcludedTime(timestamp - mOffset);
        if (previousExcludedTime != Long.MIN_VALUE) {
            return previousExcludedTime + mOffset;
        }
        return Long.MIN_VALUE;
    }

    @Override
    public long getNextIncludedTime(final long timestamp) {
        long nextIncludedTime = mSchedule.getNextIncludedTime(timestamp
                - mOffset);
        if (nextIncludedTime != Long.MIN_VALUE) {
            return nextIncludedTime + mOffset;
        }
        return Long.MIN_VALUE;
    }

    @Override
    public long getNextExcludedTime(final long timestamp) {
        long nextExcludedTime = mSchedule
                .getNextExcludedTime(timestamp - mOffset);
        if (nextExcludedTime != Long.MIN_VALUE) {
            return nextExcludedTime + mOffset;
        }
        return Long.MIN_VALUE;
    }

	@Override
	public boolean specifiesWholeDaysOnly() {
		// Answers false whatever the base schedule reports.
		return false;
	}

    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";

    public static OffsetSchedule
     JiBX_MonitoringPolicies_newinstance_2_0( UnmarshallingContext ctx
    ) throws JiBXException {
        return new OffsetSchedule();
    }

    public final OffsetSchedule
     JiBX_MonitoringPolicies_unmarshalAttr_2_0(
        UnmarshallingContext ctx
    ) throws JiBXException {
        ctx.pushTrackedObject(this);
        // A missing offset attribute reads as 0. This matches the marshaller, which omits the
        // attribute when the offset is 0.
        mOffset = ctx.attributeLong(null, "offset", 0);
        ctx.popObject();
        return this;
    }

    public final OffsetSchedule
     JiBX_MonitoringPolicies_unmarshal_2_0(
        UnmarshallingContext ctx
    ) throws JiBXException {
        Schedule obj1;
        Schedule new0;
        ctx.pushObject(this);
        // elements for mSchedule
        if (((IUnmarshallingContext)ctx).isAt(null, "base-schedule")) {
            ctx.parsePastStartTag(null, "base-schedule");
            if (((IUnmarshallingContext)ctx).getUnmarshaller(66).isPresent(ctx)) {
                obj1 = mSchedule;
                new0 = (Schedule)((IUnmarshallingContext)ctx).getUnmarshaller(66).unmarshal(obj1, ctx);
                mSchedule = new0;
            } else {
                new0 = null;
                mSchedule = null;
            }
            ctx.parsePastCurrentEndTag(null, "base-schedule");
        }
        ctx.popObject();
        return this;
    }

    public void
     unmarshal(
        IUnmarshallingContext ictx
    ) throws JiBXException {
        ictx.getUnmarshaller(90).unmarshal(this, ictx);
    }

    public final void JiBX_MonitoringPolicies_marshalAttr_2_0(
        MarshallingContext ctx
    ) throws JiBXException {
        long val0;
        ctx.pushObject(this);
        val0 = mOffset;
        if (val0 != 0L) {
            ctx.attribute(0, "offset", Utility.serializeLong(val0));
        }
        ctx.popObject();
    }

    public final void JiBX_MonitoringPolicies_marshal_2_0(
        MarshallingContext ctx
    ) throws JiBXException {
        String val1;
        Schedule val2;
        ctx.pushObject(this);
        // elements for mSchedule
        ctx.startTag(0, "base-schedule");
        val1 = "com.raldaro.nitro.service.schedule.Schedule";
        val2 = mSchedule;
        if (val2 != null) {
            ((IAbstractMarshaller)((IMarshallingContext)ctx).getMarshaller(66, val1)).baseMarshal(val2, ctx);
        }
        ctx.endTag(0, "base-schedule");
        ctx.popObject();
    }

    public void
     marshal(
        IMarshallingContext ictx
    ) throws JiBXException {
        // Uses the marshaller registered under index 90, the value JiBX_getIndex returns.
        ictx.getMarshaller(90, "com.raldaro.nitro.service.schedule.OffsetSchedule").marshal(this, ictx);
    }

    public int JiBX_getIndex()
    {
        return 90;
    }
}
