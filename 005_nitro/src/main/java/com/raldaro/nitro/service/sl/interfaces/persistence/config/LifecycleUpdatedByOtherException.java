package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

/**
 * Exception thrown when user tries to save changes to lifecycle that had been previously updated by another user.  All
 * changes that the user had put in can effectively be deleted now.
 *
 */
public class LifecycleUpdatedByOtherException extends ServiceLayerRuntimeException {

    /**
     * Every instance shares this message; it signals an optimistic-concurrency conflict on save.
     */
    private static final String fixedmessage = "Lifecycle has been updated by another user.";

    public LifecycleUpdatedByOtherException() {
        super(fixedmessage);
    }

    public LifecycleUpdatedByOtherException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
