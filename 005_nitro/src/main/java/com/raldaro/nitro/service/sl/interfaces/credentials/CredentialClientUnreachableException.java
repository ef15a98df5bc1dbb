package com.raldaro.nitro.service.sl.interfaces.credentials;

/**
 * This exception is thrown when a Credential Client, on which a credential-related operation such as
 * test was attempted, is no longer connected.
 */
public class CredentialClientUnreachableException
        extends CredentialDestinationUnreachableException
{
    /**
     * Only set by the CredentialClient constructor; null for the other constructors.
     */
    private String mCredentialClientId;

    public CredentialClientUnreachableException(CredentialClient client) {
        // Message names the client as display name, then type and id in brackets.
        super("Credential client is no longer connected: "
                + client.getDisplayName() + " (" + client.getClientType() + ": " + client.getId() + ")");
        mCredentialClientId = client.getId();
    }

    public CredentialClientUnreachableException(String message) {
        super(message);
    }

    public CredentialClientUnreachableException(String message, Throwable cause) {
        super(message, cause);
    }

    public CredentialClientUnreachableException(Throwable cause) {
        super(cause);
    }

    public String getCredentialClientId() {
        return mCredentialClientId;
    }
}
