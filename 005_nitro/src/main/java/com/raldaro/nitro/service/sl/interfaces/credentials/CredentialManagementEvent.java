package com.raldaro.nitro.service.sl.interfaces.credentials;

import com.raldaro.nitro.service.sl.interfaces.agent.Agent;

import java.util.Set;

/**
 * One credential management event. Most links (client, agent, lockbox, credential, policy, query
 * info) may be null when absent, and severity runs from 0 to 3.
 */
public interface CredentialManagementEvent {
    /**
     * An identifying string based on the type of error.
     *
     * @return the error type as a text string
     */
    String getErrorCode();

    /**
     * The time that the event occurred.
     *
     * @return a UTC timestamp value
     */
    long getTimestamp();
    
    /**
     * The Credential Client associated with this event, if any.
     * 
     * This will be null for events related to agent-issued credential queries.
     *
     * @return the Credential Client
     */
    CredentialClient getClient();

    /**
     * The Agent associated with this event, if any.
     *
     * @return the Agent
     */
    Agent getAgent();

    /**
     * The lockbox associated with the credential, if any.
     *
     * @return the Lockbox
     */
    Lockbox getLockbox();
    
    /**
     * The credential associated with this event, if any.
     *
     * @return the credential
     */
    ProtectedCredential getCredential();

    /**
     * The credential policy associated with what triggered this event, if any.
     *
     * @return the credential policy
     */
    CredentialPolicy getPolicy();

    /**
     * An identifying string for the root cause of this event, if known, or
     * null if there is no root cause.  For example, if the event code is
     * TERMINAL_ERROR, this might be "HOST_TIMEOUT".
     *
     * @return a text string describing the root cause
     */
    String getRootCause();
    
    /**
     * The severity of the event.  Valid values are 0 (debug), 1 (info),
     * 2 (warning), and 3 (error).
     *
     * @return a value between 0-3
     */
    int getSeverity();

    /**
     * Returns the value of the specified property.
     *
     * @param key the property identifier
     * @return the value of the specified property
     */
    String getProperty(String key);

    /**
     * Gets a set of property name strings for the event.
     *
     * @return a set of property name strings
     */
    Set<? extends String> getPropertyNames();

    /**
     * Gets an interface providing information about the query that caused this event,
     * if any.
     *
     * @return a {@link CredentialQueryInfo} instance
     */
    CredentialQueryInfo getQueryInfo();
    
}
