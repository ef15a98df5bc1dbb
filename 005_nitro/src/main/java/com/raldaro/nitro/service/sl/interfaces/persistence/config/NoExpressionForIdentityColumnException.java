package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * The ColumnMapping thrown when there is no expression specified for a column that is marked as an identity column.
 *
 */
public class NoExpressionForIdentityColumnException extends InvalidConfigurationException {

    /**
     * Every instance shares this message: an identity column needs an expression.
     */
    private static final String fixedmessage = "No expression for identity column.";

    public NoExpressionForIdentityColumnException() {
        super(fixedmessage);
    }

    public NoExpressionForIdentityColumnException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
