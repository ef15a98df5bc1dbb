package com.raldaro.nitro.extension;

/**
 * Implement this interface to allow core to inject current extension broadcaster.
 *
 */
public interface ExtensionBroadcasterAware {

	/**
	 * Core calls this to inject the current extension broadcaster.
	 */
	void setExtensionBroadcaster(ExtensionBroadcaster extensionBroadcaster);
	
}
