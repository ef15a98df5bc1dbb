package com.raldaro.nitro.service.sl.interfaces.credentials;

/**
 * Filters for a credential event query. Lockbox and credential filters replace each other, so the
 * last one set wins; the agent filter applies alongside either one.
 */
public interface CredentialEventQuery {
    /**
     * Restricts the events to those associated with credentials in the specified
     * Lockbox.  This method and {@link #setCredential} are mutually exclusive; only
     * one filter can be applied.  Invoking this method will cause any previously
     * specified credential filter to be discarded.
     *
     * @param lockbox a {@link Lockbox}
     * @see #setCredential
     */
    void setLockbox(Lockbox lockbox);

    /**
     * Restricts the events to those associated with the specified credential. This method
     * and {@link #setLockbox} are mutually exclusive; only one filter can be applied.
     * Invoking this method will cause any previously specified lockbox filter to be
     * discarded.
     *
     * @param credential a {@link ProtectedCredential}
     * @see #setLockbox
     */
    void setCredential(ProtectedCredential credential);

    /**
     * Restricts the events to those involving a certain Agent (specified by Agent ID).
     *
     * @param agentId the Agent ID
     */
    void setAgentId(String agentId);
}
