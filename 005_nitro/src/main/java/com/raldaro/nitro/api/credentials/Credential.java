package com.raldaro.nitro.api.credentials;

import java.util.Collection;
import java.util.UUID;

import javax.crypto.SealedObject;

/**
 * A stored credential whose secret stays sealed until opened with the lockbox key.
 */
public interface Credential {
    UUID getId();

    /**
     * What was the original purpose for this credential.
     *
     * For cdt's or actions this would look like: "cdt.command.exec" whereas client source credentials would look
     * like:   "client.install"
     */
    String getPurpose();

    /**
     * Represents the lockbox id this credential belongs to
     *
     */
    UUID getLockboxId();

    /**
     * Represents the keychain id within the lockbox this credential belongs to
     */
    UUID getKeychainId();

    /**
     * Represents the sealed credential data
     */
    SealedObject getData();

    /**
     * Credential type, matched against the types added to a CredentialQuery.
     */
    String getType();

    /**
     * Policies governing how this credential may be used.
     */
    Collection<CredentialPolicy> getPolicies();
}
