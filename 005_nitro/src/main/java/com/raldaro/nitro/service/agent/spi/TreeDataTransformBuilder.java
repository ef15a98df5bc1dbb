/*
 * Core service that compiles a CDT configuration into a tree data transform configuration for a
 * protocol handler, and supplies the metric value factory for that handler.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.CoreService;
import com.raldaro.nitro.api.cdt.CDTConfig;

@CoreService
public interface TreeDataTransformBuilder {
	
    public TreeDataTransformConfig compile(CDTConfig cfg, AgentProtocolHandler ah)
            throws IllegalArgumentException;

    public MetricValueFactory getMetricValueFactory(AgentProtocolHandler ah);
	
}
