package com.raldaro.nitro.extension;

/**
 * Allows to subscribe for extensions of a given type that are registered or unregistered somewhere
 * in the system.
 *
 */
public interface ExtensionBroadcaster {

	/**
	 * Subscribes given listener for events of any extension that {@code instanceof extensionType}.
	 * 
	 */
	<ExtensionType> void subscribe(
			Class<ExtensionType> extensionType,
			ExtensionRegistrationListener<ExtensionType> listener);
	
	/**
	 * Removes the listener from every extension type it was subscribed for, since no type is given
	 * here.
	 */
	void unsubscribe(ExtensionRegistrationListener<?> listener);
	
}
