package com.raldaro.nitro.api.credentials;

import java.util.UUID;

/**
 * Represents a remote event
 * <p/>
 * Create these with the {@link CredentialEventFactory}
 *
 */
public interface CredentialEvent {

    /**
     * Should the generated event be a Warn, Info, Critical, or Error severity CredentialEvent?
     *
     * @param severity  should always be something other than `null`.
     */
    void setSeverity(CredentialEventSeverity severity);

    /**
     * Sets a descriptive error message about why the event was generated
     *
     * @param errorMessage  A descriptive error message about how this event got generated
     */
    void setErrorCode(String errorMessage);

    /**
     * Sets the resulting keychain id for this event
     *
     * @param keychainId  keychain id or `null` if not known
     */
    void setKeychainId(UUID keychainId);

    /**
     * Sets the resulting lockbox id for this event
     *
     * @param lockboxId  lockbox id or `null` if not known
     */
    void setLockboxId(UUID lockboxId);

    /**
     * Sets the credential id associated with this event (if known)
     *
     * @param credentialId A valid credential id, or `null` if not known
     */
    void setCredentialId(UUID credentialId);

    /**
     * Sets the policy id associated with this event (if known)
     *
     * @param policyId A valid policy id, or `null` if not known
     */
    void setPolicyId(UUID policyId);

    /**
     * Sets a human-readable description for the root cause of this exception.
     *
     * @param description must not be `null`
     */
    void setRootCause(String description);

    /**
     * Sets an event property for the event
     *
     * @param key       The key name for the event property
     * @param value     The event property value.
     */
    void setProperty(String key, String value);

    /**
     * Sets an query property for the event
     *
     * @param startTime query start time in millis
     * @param query component for completeness
     * @param endTime query end time in millis
     */
    void setQuery(long startTime, CredentialQuery query, long endTime);

}
