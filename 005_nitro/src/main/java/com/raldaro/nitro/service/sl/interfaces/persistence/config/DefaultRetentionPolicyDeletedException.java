package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * Exception thrown when the persisted default retention policy has been deleted, which requires the system to be
 * reset with a new default retention policy.
 *
 */
public class DefaultRetentionPolicyDeletedException extends PersistenceConfigException {

    /**
     * Every instance shares this message, whichever constructor is used.
     */
    private static final String fixedmessage = "Default retention policy has been deleted.";

    public DefaultRetentionPolicyDeletedException() {
        super(fixedmessage);
    }

    public DefaultRetentionPolicyDeletedException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
