package com.raldaro.nitro.service.sl.interfaces.credentials;

import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.agent.AsyncOperationStatusSL;

import java.util.Collection;

/**
 * Testing and lockbox lookups run on the remote side and return a status handle at once, not a
 * result.
 */
public interface CredentialTestingService {
    /**
     * Tests a credential against the specified target.
     *
     * @param credential the credential to be tested
     * @param target the target to be tested
     * @param task the name of the task for which credential support is to be tested, or
     *        null to default to the task of the credential
     * @return an AsyncOperationStatusSL instance for tracking and obtaining the
     *         status of the request
     */
    AsyncOperationStatusSL<Collection<? extends CredentialManagementEvent>> testCredential(
        ProtectedCredential credential, CredentialClient target, String task)
        throws CredentialManagementException;

    /**
     * Tests a credential against the specified target.
     *
     * @param credential the credential to be tested
     * @param target the target to be tested
     * @param task the name of the task for which credential support is to be tested, or
     *        null to default to the task of the credential
     * @return an AsyncOperationStatusSL instance for tracking and obtaining the
     *         status of the request
     */
    AsyncOperationStatusSL<Collection<? extends CredentialManagementEvent>> testCredential(
        ProtectedCredential credential, Agent target, String task)
        throws CredentialManagementException;

    /**
     * Queries the specified credential client for a list of all lockboxes to which it
     * is currently bound.  The set of lockbox IDs provided may not be the only ones
     * available to the client because some of the lockboxes may only be available via
     * default or preferred access.  However, these are the lockboxes that have been
     * explicitly assigned to the client.
     *
     * @param credentialClient the credential client to be queried
     * @return an AsyncOperationStatusSL instance for tracking and obtaining the
     *         status of the request
     */
    AsyncOperationStatusSL<Collection<? extends String>> getAvailableLockboxIds(
        CredentialClient credentialClient)
        throws CredentialManagementException;
}
