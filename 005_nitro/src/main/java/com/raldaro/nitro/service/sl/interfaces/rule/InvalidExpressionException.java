package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Thrown when a rule expression is not valid.
 */
public class InvalidExpressionException extends RuleServiceException
{
    private static final long serialVersionUID = 1L;

    public InvalidExpressionException()
    {
        super();
    }

    public InvalidExpressionException(String message)
    {
        super(message);
    }

    public InvalidExpressionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InvalidExpressionException(Throwable cause)
    {
        super(cause);
    }
}
