package com.raldaro.nitro.service.persistence.obs.handler;

/**
 * Storage handler for aggregated metric data.
 */
public interface AggregateMetricHandlerMBean extends AbstractObservationStorageHandlerMBean, MetricSubHandler {
}
