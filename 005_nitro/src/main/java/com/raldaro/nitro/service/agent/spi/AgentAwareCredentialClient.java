/*
 * Credential client that also exposes a remote home and a protocol handler, and tests a credential
 * against a value asynchronously. Each test reports a collection of credential events through the
 * progress object it is given.
 */
package com.raldaro.nitro.service.agent.spi;

import com.raldaro.nitro.api.credentials.Credential;
import com.raldaro.nitro.api.credentials.CredentialEvent;
import com.raldaro.nitro.api.credentials.client.CredentialClient;

import java.util.Collection;

public interface AgentAwareCredentialClient extends CredentialClient, RemoteManagerBase {

    /**
     * This overload scopes the test to one agent and declares UnknownAgentException for that
     * agent, unlike the overload below.
     */
    public void testCredential(
      Agent agent,
      Credential cred,
      String valueToTest,
      com.raldaro.nitro.api.async.AsyncOperationProgress<Collection<CredentialEvent>> progress)
      throws UnknownAgentException;
        
    //By starting an asynchronous task to get its progress and result (collection of credentialEvent)
    public void testCredential(
      Credential cred,
      String valueToTest,
      com.raldaro.nitro.api.async.AsyncOperationProgress<Collection<CredentialEvent>> progress);

}
