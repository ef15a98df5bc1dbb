package com.raldaro.nitro.service.cartridge.api.cdt;

/*
 * Provider component used to bind CDTConsumer objects to the agent.
 * addConfigurableComponent - registers a consumer for the given agent type so it can be configured.
 * removeConfigurableComponent - unregisters a previously added consumer.
 */
public interface CDTProvider {
	void addConfigurableComponent(String agentType, CDTConsumer agent);

	/**
	 * Removal takes only the consumer, so any agent type it was added under is not needed to
	 * unregister it.
	 */
	void removeConfigurableComponent(CDTConsumer agent);
}
