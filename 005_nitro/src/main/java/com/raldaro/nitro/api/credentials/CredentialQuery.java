package com.raldaro.nitro.api.credentials;

import java.net.InetAddress;
import java.util.UUID;

/**
 * Represents a credential query request
 * <p/>
 * Create these with the {@link CredentialQueryFactory}
 *
 */
public interface CredentialQuery {

    /**
     * Target and source fields describe the connection the credential is resolved for.
     */
    void setTargetHostName(String hostname);

    void setTargetAddress(InetAddress hostAddress);

    /**
     * Port of the target endpoint for the lookup.
     */
    void setTargetPort(int port);

    void setSourceHostName(String hostname);

    void setSourceAddress(InetAddress hostAddress);

    /**
     * Why is this query (or credential resolution being done)
     *
     * Resolution purpose to use for this lookup.  Lockboxes will be setup with different policies under these resolution purposes.
     *
     * For cdt's or actions this would look like: "cdt.command.exec" or "action.command.exec".  Whereas for client
     * communications this would look like "client.discovery".
     *
     * For a snmp OID credentials purpose might look like: "cdt.snmp" or ".action.testcred.snmp"
     *
     * @param purpose a set credential purpose to use for this lookup.
     */
    void setPurpose(String purpose);

    /**
     * Adds another acceptable credential type; repeated calls widen the set.
     */
    void addCredentialType(String type);

    /**
     * Free-form key value pair carried with the query.
     */
    void setProperty(String key, String value);

    /**
     * Adds an specific lockbox to automatically search within the set of returned credentials. Note: based upon policy,
     * resolution purpose, and credential type requirements access to the lockbox may have strictly limited access.
     *
     * @param lockboxId a preferred lockbox id (may be null)
     */
    void addLockboxId(UUID lockboxId);

    /**
     * Adds an specific keychain id to limit the set of credentials returned as long as lockbox id has also been set
     * through #addLockboxId()
     *
     * @param keychainId a preferred keychain id (may be null)
     */
    void addKeychainId(UUID keychainId);
}
