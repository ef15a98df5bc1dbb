package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * The ColumnMapping thrown when the caller attempts to get the property URI, but one hasn't been set for the object.
 *
 */
@Deprecated
public class NoTypeForObservationPropertyException extends InvalidConfigurationException {

    /**
     * Every instance shares this message; the class is deprecated.
     */
    private static final String fixedmessage = "No Topology Type specified for observation property.";

    public NoTypeForObservationPropertyException() {
        super(fixedmessage);
    }

    public NoTypeForObservationPropertyException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
