package com.raldaro.nitro.service.agent.spi;

/**
 * Builds a new {@link RawDataHolder} for a specific data collector.
 */
public interface RawDataTransformConfig extends CdtDebugConfig {
	
	/**
	 * Creates a new holder for the given data version.
	 */
	public RawDataHolder createDataProcessor(int version);
	
}
