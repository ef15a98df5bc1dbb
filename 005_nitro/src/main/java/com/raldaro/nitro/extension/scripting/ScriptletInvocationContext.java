package com.raldaro.nitro.extension.scripting;

import com.raldaro.nitro.extension.ExtensionContext;

/**
 * Context for any invocation executed against a {@link Scriptlet} object.
 */
public interface ScriptletInvocationContext {

	/**
	 * @return the execution context of the on-prem extension performing the script execution
	 * This is created from the extension archive in which the script is packaged.
	 */
	public ExtensionContext getExtensionContext();
	
}
