package com.raldaro.nitro.service.sl.interfaces.licensing;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Thrown when a license cannot be read or is not valid.
 */
public class InvalidLicenseException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public InvalidLicenseException()
    {
        super();
    }

    public InvalidLicenseException(String message)
    {
        super(message);
    }

    public InvalidLicenseException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public InvalidLicenseException(Throwable cause)
    {
        super(cause);
    }
}
