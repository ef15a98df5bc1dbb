package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.service.rule.rule.HitRateFiringStrategy;
import com.raldaro.nitro.service.sl.interfaces.rule.HitRateFiringFilter;

/**
 * wrapper for Hit Rate Firing Strategy <br>
 * This is a leaf bean and has no modifiers <br>
 * 
 */
public class HitRateFiringFilterBean extends FiringFilterBean implements HitRateFiringFilter {

    public HitRateFiringFilterBean(HitRateFiringStrategy filter) {
        super(filter);
    }

    /**
     * Reads live from the wrapped strategy, because this wrapper keeps no copy of the threshold or
     * window size.
     */
    public int getMonitoredHitThreshold() {
        return ((HitRateFiringStrategy) mFilter).getMonitoredHitThreshold();
    }

    public int getMonitorWindowSize() {
        return ((HitRateFiringStrategy) mFilter).getMonitorWindowSize();
    }
}
