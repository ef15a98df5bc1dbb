package com.raldaro.nitro.api.credentials;

import com.raldaro.nitro.api.CoreService;
import com.raldaro.nitro.api.credentials.client.CredentialClient;

/**
 * Singleton service that can be injected as a foundation service creates instances of {@link CredentialEvent}.
 */
@CoreService
public interface CredentialEventFactory {

    /**
     * Returns a new event (all fields will be null)
     */
    CredentialEvent createEvent(CredentialClient credentialClient);
}
