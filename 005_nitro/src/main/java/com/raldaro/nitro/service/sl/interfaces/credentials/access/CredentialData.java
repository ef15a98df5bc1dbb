package com.raldaro.nitro.service.sl.interfaces.credentials.access;

import com.raldaro.nitro.service.sl.interfaces.credentials.CredentialManagementException;
import com.raldaro.nitro.service.sl.interfaces.credentials.SensitiveData;

/**
 * This interface represents the instance of a credential along with its password and other relevant information.
 * 
 * Note that this object contains sensitive information like the password that is valid only during the current
 * session, it should never be persisted or cached.
 * 
 */
public interface CredentialData extends SensitiveData {

    /**
     * Get the ID of the credential.
     * 
     * @return credential ID.
     */
    String getId();

    /**
     * Get the purpose of the credential.
     * 
     * @return credential purpose.
     */
    String getPurpose();

    /**
     * Get the ID of the Lockbox where this credential belongs.
     * 
     * @return ID of the Lockbox for this credential.
     */
    String getLockboxId();

    /**
     * Get the credential type.
     * 
     * @return credential type name.
     */
    String getType();

    /**
     * Get the value of a credential attribute.
     * 
     * @param propertyName the name of the credential attribute.
     * @return value of the credential property.
     * @throws CredentialManagementException if there is an error retrieving the property value.
     */
    <V> V getCredentialProperty(String propertyName) throws CredentialManagementException;

    /**
     * Acquire this credential, blocking until the credential becomes available. Note that the password is valid
     * only while the credential is acquired, failing to release the credential will cause dead locks.
     * 
     * @throws CredentialManagementException if there is an error acquiring the credential.
     */
    void acquire() throws CredentialManagementException;

    /**
     * Release this credential, making the object unusable after the call returns.
     */
    void release();

    /**
     * Release this credential after a failure due to authentication issues, making the object unusable after
     * the call returns. The provided reason string, if not null or empty, will be persisted for audit purposes.
     * 
     * @param reason a text describing why this credential was not suitable.
     */
    void releaseWithAuthenticationFailure(String reason);
}
