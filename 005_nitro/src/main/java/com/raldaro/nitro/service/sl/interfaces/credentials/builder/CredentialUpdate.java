/*
 * Holds a pending change to one credential in a lockbox: callers edit its data, name, deletion
 * mark and policies through this object and the holders it returns.
 */
package com.raldaro.nitro.service.sl.interfaces.credentials.builder;

import com.raldaro.nitro.service.sl.interfaces.credentials.CredentialManagementException;
import com.raldaro.nitro.service.sl.interfaces.credentials.Lockbox;
import com.raldaro.nitro.service.sl.interfaces.credentials.SensitiveData;

import java.util.Collection;

public interface CredentialUpdate extends SensitiveData {

    Lockbox getLockbox();

    String getCredentialId();

    /**
     * Unlike the other getters, fetching the data holder can throw CredentialManagementException.
     */
    CredentialDataHolder getCredentialData() throws CredentialManagementException;

    /**
     * Takes a flag, so a deletion mark can be set and also cleared again.
     */
    void deleteCredential(boolean deleted);

    void setCredentialName(String value);

    Collection<? extends CredentialPolicyDataHolder> getPolicies();

    /**
     * Add a new policy to this credential.
     * 
     * @return the newly created policy.
     */
    CredentialPolicyDataHolder addPolicy();

    void removePolicy(CredentialPolicyDataHolder credentialPolicy);

}
