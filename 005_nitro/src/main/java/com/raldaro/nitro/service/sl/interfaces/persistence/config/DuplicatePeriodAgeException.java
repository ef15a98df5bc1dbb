package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * The observation update job cannot determine which period should be used when more than one period needs updating
 * per model association.  If more than one needs an update on a model association, then we cannot create observations.
 *
 */
public class DuplicatePeriodAgeException extends InvalidConfigurationException {

    /**
     * Every instance shares this message: two periods in one lifecycle have the same age, so the
     * period to update is ambiguous.
     */
    private static final String fixedmessage = "Lifecycle contains multiple periods with same age.";

    public DuplicatePeriodAgeException() {
        super(fixedmessage);
    }

    public DuplicatePeriodAgeException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
