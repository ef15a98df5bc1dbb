/*
 * Holds one process-wide ServiceLocator: a subclass registers itself once through setInstance, and
 * getLocator or the deprecated getInstance return that same object, or null before registration.
 */
package com.raldaro.nitro.service.sl;

import com.raldaro.nitro.service.sl.interfaces.ServiceLocator;

public abstract class ServiceLocatorFactory implements ServiceLocator {
    
    private static ServiceLocatorFactory INSTANCE = null;
    
    /**
     * A second registration throws IllegalStateException instead of replacing the first.
     */
    protected synchronized static void setInstance(ServiceLocatorFactory locator) {
        if (INSTANCE != null) {
            throw new IllegalStateException("ServiceLocatorFactory has already been initialized");
        }
        INSTANCE = locator;
    }
    
    public static ServiceLocator getLocator() {
        return INSTANCE;
    }

    /**
     * 
     * @deprecated use getLocator() instead
     * @return The single ServiceLocator instance
     */
    @Deprecated
    public static ServiceLocatorFactory getInstance() {
        return INSTANCE;
    }
    
    protected ServiceLocatorFactory() {}
    
}
