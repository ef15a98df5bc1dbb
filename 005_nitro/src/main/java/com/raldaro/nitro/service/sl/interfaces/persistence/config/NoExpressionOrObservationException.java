package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * The column mapping will check the expression and observation property, and throw an exception if the property is not
 * specified as well as the expression (because an expression is required for all columns).
 *
 */
public class NoExpressionOrObservationException extends InvalidConfigurationException {

    /**
     * Every instance shares this message: the mapping has neither an observation property nor an
     * expression.
     */
    private static final String fixedmessage = "No observation or expression for column.";

    public NoExpressionOrObservationException() {
        super(fixedmessage);
    }

    public NoExpressionOrObservationException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
