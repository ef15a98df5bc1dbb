package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Thrown when a rule cannot be saved.
 */
public class RuleSaveException extends RuleServiceException
{
    private static final long serialVersionUID = 1L;

    public RuleSaveException()
    {
        super();
    }

    public RuleSaveException(String message)
    {
        super(message);
    }

    public RuleSaveException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RuleSaveException(Throwable cause)
    {
        super(cause);
    }
}
