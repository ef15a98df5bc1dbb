package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

/**
 * An exception thrown when a method which needs a persisted IObservationLifecycle is passed an
 * IObservationLifecycle that does not exist in the database.
 */
public class LifecycleNotFoundException extends ServiceLayerRuntimeException {

    /**
     * A runtime exception, so callers need not declare it.
     */
    public LifecycleNotFoundException() {
        super();
    }

    public LifecycleNotFoundException(String s) {
        super(s);
    }

    /**
     * Keeps the underlying cause with a message that names the lifecycle.
     */
    public LifecycleNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public LifecycleNotFoundException(Throwable cause) {
        super(cause);
    }


}
