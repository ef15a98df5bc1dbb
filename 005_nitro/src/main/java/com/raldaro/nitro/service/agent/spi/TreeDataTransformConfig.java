package com.raldaro.nitro.service.agent.spi;

import java.util.Map;

/**
 * Builds a new {@link TreeDataTransform} for a specific data collector.
 */
public interface TreeDataTransformConfig extends CdtDebugConfig {
	
    /**
     * Creates a processor for the given data version using the supplied info map.
     */
    public DataHolder createDataProcessor(Map info, int version);
	
}
