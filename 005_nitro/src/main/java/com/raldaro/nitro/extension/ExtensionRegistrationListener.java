package com.raldaro.nitro.extension;

/**
 * Receives events about an extension that implements given interface is registered or unregistered.
 *
 */
public interface ExtensionRegistrationListener<T> {

	/**
	 * Called with the instance of the subscribed type after it is registered.
	 */
	void extensionRegistered(T instance);
	
	void extensionUnregistered(T instance);
}
