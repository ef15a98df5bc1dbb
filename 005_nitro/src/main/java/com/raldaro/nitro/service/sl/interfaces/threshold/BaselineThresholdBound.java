package com.raldaro.nitro.service.sl.interfaces.threshold;

/**
 * An bound representing some period of time in which a baseline is represented
 * by the configuration indicated by the contained locator.
 */
public interface BaselineThresholdBound extends ThresholdBound {

    /**
     * Gets the baseline configuration id.
     *
     * @return return string representation of the baseline configuration id
     */
    String getBaselineConfigId();

    /**
     * Sets the baseline configuration id.
     *
     * @param baselineConfigId string representation of a value configuration
     * id
     */
    void setBaselineConfigId(String baselineConfigId);

    /**
     * Sets the optional bound identifier.
     */
    void setBoundId(String boundId);

    /**
     * Gets the currently set bound identifier, <code>null</code> if not set.
     */
    String getBoundId();

}
