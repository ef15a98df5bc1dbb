package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * The Lifecycle thrown when the lifecycle does not contain any periods.
 *
 */
public class NoPeriodsForLifecycleException extends InvalidConfigurationException {

    /**
     * Every instance shares this message: the lifecycle has no periods.
     */
    private static final String fixedmessage = "No lifecycle periods are configured.";

    public NoPeriodsForLifecycleException() {
        super(fixedmessage);
    }

    public NoPeriodsForLifecycleException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
