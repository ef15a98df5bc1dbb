package com.raldaro.nitro.api.credentials;

import com.raldaro.nitro.api.CoreService;
import com.raldaro.nitro.api.credentials.client.CredentialClient;

/**
 * Singleton service that can be injected as a foundation service creates instances of {@link CredentialQuery}.
 */
@CoreService
public interface CredentialQueryFactory {

    /**
     * Returns a new credential query evaluator (all fields will be null)
     */
    CredentialQuery createCredentialQuery(CredentialClient credentialClient);

}
