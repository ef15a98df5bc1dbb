package com.raldaro.nitro.extension;

/**
 * Implement this interface to allow core to inject current extension context.
 *
 */
public interface ExtensionContextAware {

	/**
	 * Core calls this to inject the current extension context.
	 */
	void setExtensionContext(ExtensionContext context);
	
}
