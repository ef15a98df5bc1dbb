package com.raldaro.nitro.service.agent.spi;

/**
 * Lets adapter configuration consumers be added and removed at runtime.
 */
public interface AdapterConfigProvider {
	/**
	 * Registers a new adapter configuration consumer
	 * @param consumer The new consumer
	 */
	void registerConsumer(AdapterConfigConsumer consumer);

	/**
	 * Unregisters adapter configuration consumer.
	 * @param consumer The consumer
	 */
	void unregisterConsumer(AdapterConfigConsumer consumer);
}
