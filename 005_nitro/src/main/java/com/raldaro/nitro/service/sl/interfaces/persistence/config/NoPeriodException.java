package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * The LifecyclePeriod will throw this if the age for the period is null.
 *
 */
public class NoPeriodException extends InvalidConfigurationException {

    /**
     * Every instance shares this message: the period has no age.
     */
    private static final String fixedmessage = "No period is configured.";

    public NoPeriodException() {
        super(fixedmessage);
    }

    public NoPeriodException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
