package com.raldaro.nitro.service.sl.interfaces.security.exception;

/**
 * Thrown when no user has the given name or id.
 * Unchecked, since it extends IllegalArgumentException, so callers need not declare it.
 */
public class UserNotFoundException extends IllegalArgumentException
{
    private static final long serialVersionUID = 1L;

    public UserNotFoundException()
    {
        super();
    }

    public UserNotFoundException(String message)
    {
        super(message);
    }

    public UserNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public UserNotFoundException(Throwable cause)
    {
        super(cause);
    }
}
