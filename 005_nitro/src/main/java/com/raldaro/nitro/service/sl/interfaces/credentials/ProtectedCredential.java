package com.raldaro.nitro.service.sl.interfaces.credentials;

import java.util.Collection;

/**
 * A stored credential as seen through the API, with its server-assigned id, lockbox, type, purpose
 * and name.
 */
public interface ProtectedCredential {
    /**
     * Returns the credential ID as a string.  This ID is assigned by the server when
     * the credential is created.
     *
     * @return the credential ID
     */
    String getCredentialId();

    /**
     * Returns the lockbox in which the credential is stored.
     *
     * @return the lockbox in which the credential is stored
     */
    Lockbox getLockbox();

    /**
     * Returns the credential type of the credential.  The set of possible credential types is
     * defined by the credential plug-ins available on the server and the agents to which it
     * is connected.
     *
     * @return the credential type
     */
    String getType();

    /**
     * Returns the purpose of the credential.  The purpose maps to the monitor framework,
     * export handler, or other entity that will be using the credential.
     *
     * @return the credential purpose
     */
    String getPurpose();

    /**
     * Returns the user-assigned name of the credential.  The name allows the user to identify
     * a credential from the list of available credentials of the same type.
     *
     * @return the credential name
     */
    String getName();

    /**
     * Returns true if agent direct access is allowed for the credential, or false if not.
     *
     * @return true if agent direct access is allowed, or false if not
     */
    boolean isDirectAccessAllowed();

    /**
     * Returns a collection of the credential policies associated with this credential, or
     * an empty collection if there are no policies associated with the credential.
     *
     * @return a collection of credential policies
     */
    Collection<? extends CredentialPolicy> getCredentialPolicies();
}
