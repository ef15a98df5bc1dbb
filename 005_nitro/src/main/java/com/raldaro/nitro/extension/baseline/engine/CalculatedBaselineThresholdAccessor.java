/*
 * Threshold accessor whose bound retrieval can also take a named calculation function.
 */
package com.raldaro.nitro.extension.baseline.engine;

import com.raldaro.nitro.extension.baseline.data.ThresholdDataHolder;

/**
 * Keeps the inherited three-argument retrieveBounds alongside the function-aware overload.
 */
public interface CalculatedBaselineThresholdAccessor extends BaselineThresholdAccessor, CalculationAwareAccessor {

    /**
     * @param calculationFunction function is obtained from @see CalculationAwareAccessor.getSupportedCalculationFunctions()
     */
    void retrieveBounds(long timeStart, long timeEnd, ThresholdDataHolder boundsHolder, String calculationFunction);
}
