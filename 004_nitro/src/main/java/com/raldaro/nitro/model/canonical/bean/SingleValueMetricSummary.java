/*
 * Metric summary for exactly one sample, deriving each statistic from that value, so the count is
 * 1 and sum, min, max and average all equal the value.
 */
package com.raldaro.nitro.model.canonical.bean;

import com.raldaro.nitro.model.canonical.MetricSummary;

import java.io.Serializable;

/**
 * Immutable metric summary holding a single sampled value.
 */
public class SingleValueMetricSummary implements MetricSummary, Serializable {
    protected final double mValue;

    SingleValueMetricSummary(double value) {
        super();
        mValue = value;
    }

    public long getCount() {
        return 1;
    }

    /**
     * Every setter throws UnsupportedOperationException because the statistics are derived from
     * the final value.
     */
    public void setCount(long value) {
        throw new UnsupportedOperationException();
    }

    public double getSum() {
        return mValue;
    }

    public void setSum(double value) {
        throw new UnsupportedOperationException();
    }

    public double getMin() {
        return mValue;
    }

    public void setMin(double value) {
        throw new UnsupportedOperationException();
    }

    public double getMax() {
        return mValue;
    }

    public void setMax(double value) {
        throw new UnsupportedOperationException();
    }

    public double getAvg() {
        return mValue;
    }

    public void setAvg(double value) {
        throw new UnsupportedOperationException();
    }

    public double getSumSquares() {
        // The one sample squared: a value of 3.0 gives a sum of squares of 9.0, while the standard
        // deviation below stays 0.0.
        return mValue * mValue;
    }

    public void setSumSquares(double value) {
        throw new UnsupportedOperationException();
    }

    public double getStdDev() {
        return 0.0d;
    }

    public void setStdDev(double value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a new summary instead of changing this one; scaling 3.0 by 2.0 gives a summary of
     * 6.0.
     */
    public MetricSummary scale(double scale) {
        return new SingleValueMetricSummary(mValue * scale);
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
