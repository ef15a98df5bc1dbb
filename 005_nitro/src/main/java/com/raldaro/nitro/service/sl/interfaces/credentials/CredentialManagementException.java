package com.raldaro.nitro.service.sl.interfaces.credentials;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Base of the failures of the credential management services.
 */
public class CredentialManagementException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public CredentialManagementException()
    {
        super();
    }

    public CredentialManagementException(String message)
    {
        super(message);
    }

    public CredentialManagementException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public CredentialManagementException(Throwable cause)
    {
        super(cause);
    }
}
