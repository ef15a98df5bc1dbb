package com.raldaro.nitro.service.query.parser.ir;

/**
 * The base element of time value.
 */
public interface TimeAmountValue {
    /**
     * True when the amount must be resolved from the registry at evaluation time.
     */
    public boolean isRegistryBased();
}
