package com.raldaro.nitro.service.persistence.action;

/**
 * Indicates that an incomplete object-to-relational mapping was encountered.
 */
public class IncompleteMappingException extends Exception
{
    /**
     * Creates an exception with no message and no cause.
     */
    public IncompleteMappingException()
    {
        // nothing to do
    }

    /**
     * Keeps the given cause so the root failure stays in the stack trace.
     */
    public IncompleteMappingException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public IncompleteMappingException(String message)
    {
        super(message);
    }

    public IncompleteMappingException(Throwable cause)
    {
        super(cause);
    }
}
