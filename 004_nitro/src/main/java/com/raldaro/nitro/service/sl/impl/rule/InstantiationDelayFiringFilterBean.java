package com.raldaro.nitro.service.sl.impl.rule;

import com.raldaro.nitro.service.rule.rule.InstantiationDelayFiringStrategy;
import com.raldaro.nitro.service.sl.interfaces.rule.InstantiationDelayFiringFilter;

/**
 * Wrapper for instantiation delay firing strategy <br>
 * This is a leaf bean and has no modifiers <br>
 * 
 */
public class InstantiationDelayFiringFilterBean extends FiringFilterBean implements
        InstantiationDelayFiringFilter {

    public InstantiationDelayFiringFilterBean(InstantiationDelayFiringStrategy filter) {
        super(filter);
    }

    /**
     * Read live from the wrapped strategy each call; this wrapper has no setter to change the
     * delay.
     */
    public long getDelayPeriod() {
        return ((InstantiationDelayFiringStrategy) mFilter).getDelayPeriod();
    }
}
