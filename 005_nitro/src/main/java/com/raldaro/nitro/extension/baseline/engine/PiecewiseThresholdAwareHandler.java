package com.raldaro.nitro.extension.baseline.engine;

/**
 * A constraint if the client implements more efficient versions of the baseline threshold accessors.
 */
public interface PiecewiseThresholdAwareHandler extends BaselineHandler {

    /**
     * If a handler implements the more efficient accessor, return said accessor.  If not, allow the Collection Agent
     * to do so for them.
     */
    public PiecewiseBaselineThresholdAccessor getPiecewiseBaselineThresholdAccessor();
}
