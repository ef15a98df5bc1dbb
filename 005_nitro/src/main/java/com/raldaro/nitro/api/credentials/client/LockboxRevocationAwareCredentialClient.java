/*
 * Credential client that can additionally be told that a lockbox id was revoked.
 */
package com.raldaro.nitro.api.credentials.client;

import java.util.UUID;

public interface LockboxRevocationAwareCredentialClient extends CredentialClient {
    void processLockboxRevocation(UUID lockboxId);
}
