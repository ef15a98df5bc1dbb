/*
 * Interface for creating and editing credentials, as described on
 * CredentialManagementService#createCredentialEditor(Lockbox). Work starts from createCredential,
 * from either createCopy overload (with or without a lockbox password for the source credential),
 * or from beginUpdate on an existing credential. Each of these returns a CredentialUpdate. That
 * update is later passed to endUpdate, which returns the resulting ProtectedCredential. Every step
 * may throw CredentialManagementException.
 */
package com.raldaro.nitro.service.sl.interfaces.credentials;

import com.raldaro.nitro.service.sl.interfaces.credentials.builder.CredentialUpdate;

public interface CredentialEditor {
    /**
     * @see com.raldaro.nitro.service.sl.interfaces.credentials.CredentialManagementService#createCredentialEditor(Lockbox) 
     */
    CredentialUpdate createCredential() throws CredentialManagementException;

    /**
     * @see com.raldaro.nitro.service.sl.interfaces.credentials.CredentialManagementService#createCredentialEditor(Lockbox)
     */
    CredentialUpdate createCopy(ProtectedCredential credentialToCopy, LockboxPassword lockboxPassword)
        throws CredentialManagementException;

    /**
     * @see com.raldaro.nitro.service.sl.interfaces.credentials.CredentialManagementService#createCredentialEditor(Lockbox)
     */
    CredentialUpdate createCopy(ProtectedCredential credentialToCopy) throws CredentialManagementException;

    /**
     * @see com.raldaro.nitro.service.sl.interfaces.credentials.CredentialManagementService#createCredentialEditor(Lockbox)
     */
    CredentialUpdate beginUpdate(ProtectedCredential credentialToUpdate)
        throws CredentialManagementException;

    /**
     * @see com.raldaro.nitro.service.sl.interfaces.credentials.CredentialManagementService#createCredentialEditor(Lockbox)
     */
    ProtectedCredential endUpdate(CredentialUpdate update) throws CredentialManagementException;
}
