package com.raldaro.nitro.service.sl.interfaces.credentials;

/**
 * This exception is thrown when an Agent or Credential Client, on which a credential-related
 * operation such as test was attempted, is no longer connected.
 */
public class CredentialDestinationUnreachableException
        extends CredentialManagementException
{
    /**
     * Common parent so callers can catch either an unreachable Agent or an unreachable Credential
     * Client in one clause.
     */
    public CredentialDestinationUnreachableException(String message) {
        super(message);
    }

    public CredentialDestinationUnreachableException(String message, Throwable cause) {
        super(message, cause);
    }

    public CredentialDestinationUnreachableException(Throwable cause) {
        super(cause);
    }
}
