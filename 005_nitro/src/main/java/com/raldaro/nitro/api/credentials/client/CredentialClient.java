package com.raldaro.nitro.api.credentials.client;

import com.raldaro.nitro.api.async.AsyncOperationProgress;
import com.raldaro.nitro.api.client.RemoteHome;
import com.raldaro.nitro.api.credentials.Credential;
import com.raldaro.nitro.api.credentials.CredentialEvent;
import com.raldaro.nitro.api.credentials.KeyHolder;

import java.util.Collection;
import java.util.UUID;

/**
 * A configured remote credential client.
 */
public interface CredentialClient {

    /**
     * Identifies the kind of remote credential client.
     */
    String getClientType();

    /**
     * Remote home the client runs on, despite the Id in the name.
     */
    RemoteHome getRemoteHomeId();

    /**
     * Update the state of the remote credential client, retain existing user lockbox configurations if any have been
     * previously set
     *
     * @param keyHolder client representation of the lockbox key
     */
    void processLockboxAssignment(KeyHolder keyHolder);

    /**
     * Retrieves all available lockbox IDs from the remote credential client
     */
    void getAvailableLockboxIds(AsyncOperationProgress<Collection<UUID>> availableLockboxCallback);

    /**
     * Forces client to refresh known policies designated by id. A null id represents a request to refresh all policies
     * and a non-null id represents a policy id to be refreshed.
     *
     * @param policyId id of the policy to refresh, or null for all policies
     */
    void processPoliciesUpdate(UUID policyId);

    /**
     * Tests a credential type and data against an endpoint configured by purpose.
     *
     * @param credential  credential object to test
     * @param purpose     test this credential for use in the provided purpose (ie. client.discovery, cdt.snmp, etc).
     *                    a `null` purpose field will resolve to the default purpose configured for the remote client for
     *                    the credential object
     * @param callback    asynchronous callback mechanism which receives the credential events produced by the test
     */
    void testCredential(Credential credential, String purpose, AsyncOperationProgress<Collection<CredentialEvent>> callback);
}
