package com.raldaro.nitro.service.sl.interfaces.credentials;

/**
 * Both filters are optional; with none set, every lockbox and every credential type is listed.
 */
public interface ListCredentialsRequest {
    /**
     * Restricts the listed credentials to those associated with the specified lockbox.
     * If no lockbox is specified, all lockboxes will be considered.
     *
     * @param lockbox a {@link Lockbox}
     */
    void setLockbox(Lockbox lockbox);

    /**
     * Adds a credential type to the list of types included in the reply.  By default,
     * if no types are added, all available credential types will be considered.
     *
     * @param credentialType a credential type identifier
     */
    void addCredentialType(String credentialType);
}
