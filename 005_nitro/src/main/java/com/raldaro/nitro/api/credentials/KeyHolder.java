package com.raldaro.nitro.api.credentials;

import java.security.Key;
import java.util.UUID;

/**
 * Represents a Remote Client interface for accessing a user lockbox and a given decryption key.
 */
public interface KeyHolder {
    /**
     * Pairs a lockbox and keychain with the key that opens their credentials.
     */
    UUID getLockboxId();
    UUID getKeychainId();
    Key getKey();
    /**
     * Disposes of the held key; it should not be used after this.
     */
    void destroy();
}
