package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Thrown when no rule has the given id or name.
 */
public class RuleNotFoundException extends RuleServiceException
{
    private static final long serialVersionUID = 1L;

    public RuleNotFoundException()
    {
        super();
    }

    public RuleNotFoundException(String message)
    {
        super(message);
    }

    public RuleNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public RuleNotFoundException(Throwable cause)
    {
        super(cause);
    }
}
