package com.raldaro.nitro.extension.baseline.engine;

import com.raldaro.nitro.extension.baseline.data.PiecewiseThresholdDataHolder;

import java.util.List;

/**
 * Allows access to raw baseline threshold data for consumption
 * in calculation of dynamic warning thresholds.  A baseline engine will request information
 * per observation calculation window.
 * 
 *
 */
public interface PiecewiseBaselineThresholdAccessor {
    
    /**
     * Retrieve the history of calculated warning bounds for a specific observation that potentially intersect with the window 
     * [windowStart, windowEnd].  This <b>may</b> be filtered based on the supplied window and the implementing object <b>may</b> hint
     * that it's filtered by double checking with the {@link DataHolderBound} instances provided.  
     * 
     * <p>Calling this function more than once with changing data parameters invokes undefined behavior.
     * @param holders The non-null ordered list of bounds that should be used to receive data.
     */
    public void retrieveBounds(List<PiecewiseThresholdDataHolder> holders);
    
}
