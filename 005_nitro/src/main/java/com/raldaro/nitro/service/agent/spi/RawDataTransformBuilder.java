/*
 * Core service that creates a raw data transform configuration from a template name for a protocol
 * handler.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.CoreService;

@CoreService
public interface RawDataTransformBuilder {

	public RawDataTransformConfig createRawDataTransform(String templateName, AgentProtocolHandler ah);
	
}
