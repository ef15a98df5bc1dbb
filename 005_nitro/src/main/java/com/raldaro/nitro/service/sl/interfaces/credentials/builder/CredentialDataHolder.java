package com.raldaro.nitro.service.sl.interfaces.credentials.builder;

import com.raldaro.nitro.service.sl.interfaces.credentials.CredentialManagementException;
import com.raldaro.nitro.service.sl.interfaces.credentials.SensitiveData;

/**
 * This interface represents data for a credential to be used as part of a take action command.
 * 
 * Modifying a secret in the credential data requires that every modifier method should be called because
 * the take command will replace the entire collection of properties on the credential.
 * 
 */
public interface CredentialDataHolder extends SensitiveData {

    /**
     * The take command replaces the entire property collection, so a caller changing one secret
     * must still set the type, purpose and every property again.
     */
    void setType(String type);

    void setPurpose(String value);

    /**
     * Set the value for the credential property. The value for non-secret properties should be String
     * or resources that can be converted to a String. Secret values should be provided as SecretValue
     * object or secure object containing a collection of characters that can be zeroed-out.
     */
    void setProperty(String name, Object value) throws CredentialManagementException;

    <V> V getProperty(String name) throws CredentialManagementException;

    /**
     * Removes a single property; because the whole collection is replaced on take, an unset
     * property is dropped from the credential.
     */
    void unsetProperty(String name);

    /**
     * Clears every property; anything not set again before the take command is lost.
     */
    void clearProperties();

    /**
     * Set whether or not the credential can be provided directly to a proxy that requests it.
     */
    void setDirectAccessAllowed(boolean directAccessAllowed);

}
