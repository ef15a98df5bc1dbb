package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.agent.spi.AdapterConfigConsumer;

/**
 * This is a service that receives changes of adapter relevant properties and forwards them
 * to all adapters.
 */
public interface AdapterConfigProviderMBean extends 	com.raldaro.nitro.service.agent.spi.AdapterConfigProvider,
													AbstractNitrogenServiceMBean {

	/**
	 * Starts listening to the data service before the service itself is started.
	 */
	public void start() throws Exception;

	public void stop() throws Exception;

	/**
	 * Adds the consumer and immediately pushes the current past and future timestamp deltas to it.
	 */
	public void registerConsumer(AdapterConfigConsumer consumer);

	/**
	 * Stops future updates to the consumer; removing one never registered has no effect.
	 */
	public void unregisterConsumer(AdapterConfigConsumer consumer);

}
