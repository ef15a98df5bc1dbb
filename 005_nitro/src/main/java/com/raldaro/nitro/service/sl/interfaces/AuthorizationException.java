package com.raldaro.nitro.service.sl.interfaces;

/**
 * Thrown by the security interceptor when the caller may not create or access an instance.
 * Unchecked, so it passes through service methods that do not declare it.
 */
public class AuthorizationException extends ServiceLayerRuntimeException
{
    private static final long serialVersionUID = 1L;

    public AuthorizationException()
    {
        super();
    }

    public AuthorizationException(String message)
    {
        super(message);
    }

    public AuthorizationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public AuthorizationException(Throwable cause)
    {
        super(cause);
    }
}
