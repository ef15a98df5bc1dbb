package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * Exception thrown when the no criteria was specified for the retention policy.   A retention policy must specify
 * either matching type URIs, property URIs, or both.  At least one type or property URI must be specified.  The type
 * cannot be null.
 *
 */
public class NoCriteriaForRetentionPolicyException extends InvalidConfigurationException {

    /**
     * Every instance shares this message: neither a type URI nor a property URI was given.
     */
    private static final String fixedmessage = "No criteria specified for retention policy.";

    public NoCriteriaForRetentionPolicyException() {
        super(fixedmessage);
    }

    public NoCriteriaForRetentionPolicyException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
