package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * Exception thrown when the persisted default retention policy cannot be found in the database.  This could happen
 * during an import of data when the policy is not imported into the system.
 *
 */
public class DefaultRetentionPolicyNotFoundException extends PersistenceConfigException {

    /**
     * Every instance shares this message; the cause, where given, holds the lookup failure.
     */
    private static final String fixedmessage = "Default retention policy not found.";

    public DefaultRetentionPolicyNotFoundException() {
        super(fixedmessage);
    }

    public DefaultRetentionPolicyNotFoundException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
