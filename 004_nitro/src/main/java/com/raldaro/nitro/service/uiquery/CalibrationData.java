package com.raldaro.nitro.service.uiquery;

import com.raldaro.nitro.extension.baseline.data.CalibrationDataHolder;

/**
 * Adds calibration specific members to the model time range for calibrated metrics.
 */
public final class CalibrationData implements CalibrationDataHolder {

    /**
     * The time for which the start of the time range samples.
     */
    private final long mPeriodStart;

    /**
     * The time for which the end of the time range samples.
     */
    private final long mPeriodEnd;

    /**
     * The number of milliseconds of calibration data sampled from for the calibrated thresholds.
     */
    private final long mSamplePeriod;

    /**
     * The lower threshold reported from the baseline service
     */
    private double mCalibratedMin = Double.NaN;

    /**
     * The upper threshold reported from the baseline service
     */
    private double mCalibratedMax = Double.NaN;

    /**
     * Constructs a new calibration range
     *
     * @param periodStart the start of the time range
     * @param periodEnd the end of the time range
     * @param samplePeriod the number of milliseconds represented in the calibration data
     */
    public CalibrationData(long periodStart, long periodEnd, long samplePeriod) {
        // Start, end and sample period are fixed at construction. Only the calibrated bounds can
        // change afterwards.
        mPeriodStart = periodStart;
        mPeriodEnd = periodEnd;
        mSamplePeriod = samplePeriod;
    }

    @Override
    public long getPeriodStart() {
        return mPeriodStart;
    }

    @Override
    public long getPeriodEnd() {
        return mPeriodEnd;
    }

    @Override
    public long getSampledPeriod() {
        return mSamplePeriod;
    }

    /**
     * NaN until setCalibratedMin is called, so callers should check with Double.isNaN before
     * comparing.
     */
    public double getCalibratedMin() {
        return mCalibratedMin;
    }

    /**
     * NaN until setCalibratedMax is called. Any comparison against NaN is false.
     */
    public double getCalibratedMax() {
        return mCalibratedMax;
    }

    /**
     * Set the lower threshold for this data
     *
     * @param calibratedMin lower threshold to set
     */
    public void setCalibratedMin(double calibratedMin) {
        mCalibratedMin = calibratedMin;
    }

    /**
     * Set the upper threshold for this data
     *
     * @param calibratedMax upper threshold to set
     */
    public void setCalibratedMax(double calibratedMax) {
        mCalibratedMax = calibratedMax;
    }
}
