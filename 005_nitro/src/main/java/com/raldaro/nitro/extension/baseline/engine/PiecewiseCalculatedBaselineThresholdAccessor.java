package com.raldaro.nitro.extension.baseline.engine;

import com.raldaro.nitro.extension.baseline.data.PiecewiseThresholdDataHolder;

import java.util.List;

/**
 * Extension point for baseline engines that are capable of calculating values based on incoming data.  Rather than supplying the "history"
 * of bounds that the baseline engine has already calculated.  This object expects the engine to calculate the period and pass along just the 
 * results, supplied in a format the engine can understand.  The accessor interface does not require that it has understanding of thresholds.
 * 
 *
 */
public interface PiecewiseCalculatedBaselineThresholdAccessor extends PiecewiseBaselineThresholdAccessor, CalculationAwareAccessor {
    
    /**
     * Performs the pre-calculation of a period returning only the specific calculated statistics supplied in a format that won't
     * allow re-calculation by the client.  This is an introductory step to the final {@link #retrieveBounds(List)} call.
     * 
     * @param holders the ordered data holder objects used to receive the calculated bounds
     * @param baselineHandler the baseline handler used for the calculation
     */
    public void retrieveBounds(List<PiecewiseThresholdDataHolder> holders, String baselineHandler);
    
}
