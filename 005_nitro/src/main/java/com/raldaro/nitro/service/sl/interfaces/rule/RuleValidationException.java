package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Thrown when a rule fails validation before it is saved.
 */
public class RuleValidationException extends RuleServiceException
{
    private static final long serialVersionUID = 1L;

    public RuleValidationException()
    {
        super();
    }

    public RuleValidationException(String message)
    {
        super(message);
    }

    public RuleValidationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RuleValidationException(Throwable cause)
    {
        super(cause);
    }
}
