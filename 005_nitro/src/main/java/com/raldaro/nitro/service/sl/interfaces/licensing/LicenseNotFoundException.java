package com.raldaro.nitro.service.sl.interfaces.licensing;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Thrown when the license asked for is not installed.
 */
public class LicenseNotFoundException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public LicenseNotFoundException()
    {
        super();
    }

    public LicenseNotFoundException(String message)
    {
        super(message);
    }

    public LicenseNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public LicenseNotFoundException(Throwable cause)
    {
        super(cause);
    }
}
