package com.raldaro.nitro.api.load;

import com.raldaro.nitro.api.CoreService;

/**
 * Provider interface for MemoryLoad injection
 */
@CoreService
public interface MemoryLoadProvider {
    
    /**
     * Provides the memory load from core
     * 
     * @return the memory load returned by the current core extension
     */
    public double getMemoryLoad();
    
}
