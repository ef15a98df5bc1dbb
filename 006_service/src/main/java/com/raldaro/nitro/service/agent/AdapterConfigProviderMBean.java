/*
 * Exposes an adapter configuration provider as a managed service by merging the provider and
 * service MBean contracts, then adds start, stop and consumer registration.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.agent.spi.AdapterConfigConsumer;
import com.raldaro.nitro.service.agent.spi.AdapterConfigProvider;

public interface AdapterConfigProviderMBean extends AdapterConfigProvider, AbstractNitrogenServiceMBean {

	/**
	 * Both lifecycle calls declare a checked Exception, so callers must handle failure.
	 */
	public void start() throws Exception;
    public void stop() throws Exception;
    
    public void registerConsumer(AdapterConfigConsumer consumer);
    
    public void unregisterConsumer(AdapterConfigConsumer consumer);
}
