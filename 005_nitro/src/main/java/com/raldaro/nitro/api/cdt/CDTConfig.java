package com.raldaro.nitro.api.cdt;

/**
 * Represents a deployed CDT to an adapter.
 */
public interface CDTConfig {
    
    /**
     * Identifies one deployed CDT, distinct from its CDT type.
     */
    String getId();
    
    String getCdtType();
}
