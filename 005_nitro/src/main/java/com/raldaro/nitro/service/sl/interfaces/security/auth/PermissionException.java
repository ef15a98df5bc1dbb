package com.raldaro.nitro.service.sl.interfaces.security.auth;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Thrown when a permission cannot be checked, granted or revoked.
 */
public class PermissionException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public PermissionException()
    {
        super();
    }

    public PermissionException(String message)
    {
        super(message);
    }

    public PermissionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public PermissionException(Throwable cause)
    {
        super(cause);
    }
}
