/*
 * Management interface for metric handlers that adds no members of its own.
 */
package com.raldaro.nitro.service.persistence.obs.handler;

public interface MetricHandlerMBean extends AbstractObservationHandlerMBean
{
}
