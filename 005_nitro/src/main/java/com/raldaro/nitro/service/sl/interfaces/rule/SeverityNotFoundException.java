package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Thrown when a rule has no severity of the given name.
 */
public class SeverityNotFoundException extends RuleServiceException
{
    private static final long serialVersionUID = 1L;

    public SeverityNotFoundException()
    {
        super();
    }

    public SeverityNotFoundException(String message)
    {
        super(message);
    }

    public SeverityNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SeverityNotFoundException(Throwable cause)
    {
        super(cause);
    }
}
