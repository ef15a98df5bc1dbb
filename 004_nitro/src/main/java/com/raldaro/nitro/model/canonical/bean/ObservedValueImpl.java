/*
 * Mutable holder for one observed value and the time window it was sampled over; the window is
 * kept as epoch milliseconds, and the Timestamp accessors convert to and from the same two fields.
 */
package com.raldaro.nitro.model.canonical.bean;

import com.raldaro.nitro.model.canonical.ObservedValue;

import java.sql.Timestamp;

public class ObservedValueImpl implements ObservedValue {

    /**
     * Long.MIN_VALUE marks an unset bound, so an unset window reads back as that value or as the
     * matching Timestamp.
     */
    protected long mStartTime = Long.MIN_VALUE;

    protected long mEndTime = Long.MIN_VALUE;

    protected long mSampledPeriod;

    /**
     * Holds either a raw object or a MetricSummary, depending on which createNode overload filled
     * it.
     */
    protected Object mValue;

    public ObservedValueImpl() {
    }

    public long getPeriodStart() {
        return mStartTime;
    }

    public void setPeriodStart(long value) {
        mStartTime = value;
    }

    public long getPeriodEnd() {
        return mEndTime;
    }

    public void setPeriodEnd(long value) {
        mEndTime = value;
    }

    public Timestamp getStartTime() {
        return new Timestamp(mStartTime);
    }

    public void setStartTime(Timestamp value) {
        mStartTime = value.getTime();
    }

    public Timestamp getEndTime() {
        return new Timestamp(mEndTime);
    }

    public void setEndTime(Timestamp value) {
        mEndTime = value.getTime();
    }

    public long getSampledPeriod() {
        return mSampledPeriod;
    }

    public void setSampledPeriod(long value) {
        mSampledPeriod = value;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return "ObservedValue: [" + mStartTime + "-" + mEndTime + "] (" + mSampledPeriod + "ms) = " + mValue;
    }
}
