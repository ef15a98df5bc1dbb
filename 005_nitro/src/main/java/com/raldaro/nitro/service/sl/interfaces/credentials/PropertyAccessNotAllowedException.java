package com.raldaro.nitro.service.sl.interfaces.credentials;

/**
 * This exception is thrown when access to a credential property is not allowed.
 */
public class PropertyAccessNotAllowedException
        extends CredentialManagementException
{
    /**
     * Builds the exception with no message.
     */
    public PropertyAccessNotAllowedException() {
    }

    public PropertyAccessNotAllowedException(String message) {
        super(message);
    }

    public PropertyAccessNotAllowedException(String message, Throwable cause) {
        super(message, cause);
    }

    public PropertyAccessNotAllowedException(Throwable cause) {
        super(cause);
    }
}
