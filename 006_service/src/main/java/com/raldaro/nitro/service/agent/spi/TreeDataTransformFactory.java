/*
 * Core service that resolves a transform Config from a schema URI and external format, and a
 * MetricValueFactory for an internal format.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.CoreService;

@CoreService
public interface TreeDataTransformFactory {

    TreeDataTransform.Config createTransform(String schemaUri, String externalFormat);

    MetricValueFactory getMetricValueFactory(String internalFormat);
}
