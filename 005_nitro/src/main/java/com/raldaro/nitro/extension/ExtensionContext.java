package com.raldaro.nitro.extension;

import java.util.Set;

/**
 * The context that is used to obtain extensions available in a given scope of
 * the system.
 *
 */
public interface ExtensionContext {

	/**
	 * Obtains all extensions available for the given class.
	 */
	<ExtensionType> Set<ExtensionType> getAll(Class<ExtensionType> clazz);
    
    /**
     * Similar to get interface, just non-enforced that we will get only a single instance.
     */
    <ExtensionType> ExtensionType getSingleton(Class<ExtensionType> clazz);
	
	/**
	 * Obtains following extension for the given class. If more than one extension 
	 * is found the method 
	 * {@link ExtensionMultipleInstanceException} is thrown. If less than one 
	 * extension is found, {@link ExtensionNotAvailableException} is thrown.
	 */
	<ExtensionType> ExtensionType get(Class<ExtensionType> interfaceClass) 
			throws ExtensionNotAvailableException, ExtensionMultipleInstanceException;

	/**
	 * Returns how many instances of extension of given type are available in 
	 * this context.
	 */
	int count(Class<?> interfaceClass);
	
	/**
	 * Returns {@code true} if this context depends on the given context.
	 * 
	 */
	boolean dependsOn(ExtensionContext parentProvider);
	
	/**
	 * Registers the given extension in this context.
	 */
	void register(Object extension);
	
	/**
	 * Unregisters the given extension from this context.
	 * @param instance Instance to unregister
	 */
	void unregister(Object instance);
}
