package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * Exception thrown when the retention policy has both a topology URI and an observation property URI configured.
 * This is not currently supported yet so an exception is thrown.
 *
 */
public class ObservationKeyPolicyNotSupportedException extends InvalidConfigurationException {

    /**
     * Every instance shares this message: a topology object and an observation property cannot
     * both be set on one policy.
     */
    private static final String fixedmessage =
            "Retention policies do not support specifying both a topology object and an observation property.";

    public ObservationKeyPolicyNotSupportedException() {
        super(fixedmessage);
    }

    public ObservationKeyPolicyNotSupportedException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
