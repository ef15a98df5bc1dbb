package com.raldaro.nitro.service.sl.interfaces.rule;

/**
 * Thrown when a rule message is not valid.
 */
public class InvalidMessageException extends RuleServiceException
{
    private static final long serialVersionUID = 1L;

    public InvalidMessageException()
    {
        super();
    }

    public InvalidMessageException(String message)
    {
        super(message);
    }

    public InvalidMessageException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InvalidMessageException(Throwable cause)
    {
        super(cause);
    }
}
