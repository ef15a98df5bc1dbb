package com.raldaro.nitro.service.sl.interfaces.threshold;

/**
 * The bound value is fixed, unlike the registry variable and metric bounds, whose values are
 * looked up when evaluated.
 */
public interface ConstantThresholdBound extends ThresholdBound {

    /**
     * Gets the threshold value.
     *
     * @return value
     */
    double getValue();

    /**
     * Sets the threshold value.
     *
     * @param value threshold value
     */
    void setValue(double value);
}
