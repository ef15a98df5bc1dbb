package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Indicates that an expression can't be verified because the rule expression is not valid.
 */
public class ExpressionSyntaxVerificationException extends InvalidExpressionException {

    /**
     * Kept fixed so serialized instances still read back across builds; change it only when the
     * serialized form of this exception changes on purpose.
     */
    private static final long serialVersionUID = -8837223141893690985L;

    public ExpressionSyntaxVerificationException() {
        super();
    }

    public ExpressionSyntaxVerificationException(String s) {
        super(s);
    }

    public ExpressionSyntaxVerificationException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public ExpressionSyntaxVerificationException(Throwable throwable) {
        super(throwable);
    }
}
