package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * Exception thrown when the retention policy does not have a URI, which is needed for performing the matching.
 *
 */
public class NoTypeForRetentionPolicyException extends InvalidConfigurationException {

    /**
     * Every instance shares this message: the policy has no type to match against.
     */
    private static final String fixedmessage = "No Topology Type has been specified for the retention policy.";

    public NoTypeForRetentionPolicyException() {
        super(fixedmessage);
    }

    public NoTypeForRetentionPolicyException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
