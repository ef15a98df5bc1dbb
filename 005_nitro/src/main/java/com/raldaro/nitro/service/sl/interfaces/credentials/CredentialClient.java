package com.raldaro.nitro.service.sl.interfaces.credentials;

/**
 * Represents a Credential Client.  Credential Client clients are applications that perform
 * credential management operations on the server.
 */
public interface CredentialClient {
    /**
     * The identifier assigned to the client.
     *
     * @return the client ID
     */
    String getId();

    /**
     * The type of the client.
     *
     * @return a string value identifying the type of client
     */
    String getClientType();

    /**
     * The host name associated with the client.
     *
     * @return the host name associated with the client
     */
    String getHostName();

    /**
     * The human-readable display name associated with the client.
     *
     * @return the display name associated with the client
     */
    String getDisplayName();

    /**
     * Assigns a lockbox to this client.  This can be used to set the default lockbox for
     * the client.
     *
     * @param lockbox a {@link Lockbox}
     * @param password the password for the specified {@link Lockbox}, if any
     * @throws com.raldaro.nitro.service.sl.interfaces.credentials.CredentialManagementException if there was a problem
     *         binding the lockbox
     */
    void assignLockbox(Lockbox lockbox, LockboxPassword password)
        throws CredentialManagementException;
 }
