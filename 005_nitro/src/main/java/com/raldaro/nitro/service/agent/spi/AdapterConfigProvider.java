/*
 * Core service with which AdapterConfigConsumer instances are registered and later unregistered.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.CoreService;

@CoreService
public interface AdapterConfigProvider {

    public void registerConsumer(AdapterConfigConsumer consumer);

    public void unregisterConsumer(AdapterConfigConsumer consumer);

}
