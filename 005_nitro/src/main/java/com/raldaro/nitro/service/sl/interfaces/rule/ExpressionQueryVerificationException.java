package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Exception to signal that an expression can't be verified against the rule query because of the query content.
 */
public class ExpressionQueryVerificationException extends InvalidExpressionException {

    /**
     * Kept fixed so serialized instances still read back across builds; change it only when the
     * serialized form of this exception changes on purpose.
     */
    private static final long serialVersionUID = 8102784563233477805L;

    public ExpressionQueryVerificationException() {
        super();
    }

    public ExpressionQueryVerificationException(String message) {
        super(message);
    }

    public ExpressionQueryVerificationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExpressionQueryVerificationException(Throwable cause) {
        super(cause);
    }

}
