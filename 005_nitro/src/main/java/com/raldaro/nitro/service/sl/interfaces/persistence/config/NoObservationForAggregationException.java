package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * The ColumnMapping will throw this if the system is configured to aggregate an observation property (like taking the
 * average) but there is no observation property specified.
 *
 */
public class NoObservationForAggregationException extends InvalidConfigurationException {

    /**
     * Every instance shares this message: an aggregation was set without an observation property.
     */
    private static final String fixedmessage = "No observation specified for aggregation.";

    public NoObservationForAggregationException() {
        super(fixedmessage);
    }

    public NoObservationForAggregationException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
