package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * Exception thrown when the persisted default ObservationLifecycle cannot be found in the database.  This could happen
 * during an import of data when the lifecycle is not imported into the system.
 *
 */
public class DefaultLifecycleNotFoundException extends PersistenceConfigException {

    /**
     * Every instance shares this message; the cause constructor keeps the original failure.
     */
    private static final String fixedmessage = "Default lifecycle not found.";

    public DefaultLifecycleNotFoundException() {
        super(fixedmessage);
    }

    public DefaultLifecycleNotFoundException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
