package com.raldaro.nitro.service.sl.interfaces.credentials;

import java.util.Map;

/**
 * Represents a Credential Policy.
 */
public interface CredentialPolicy {
    /**
     * The credential policy ID.
     *
     * @return the policy ID
     */
    String getPolicyId();

    /**
     * Returns true if the policy is critical, or false if not.  A critical
     * policy requires successful validation for the credential to be used.
     *
     * @return true if the policy is critical, or false if not
     */
    boolean isCritical();

    /**
     * The credential policy type.
     *
     * @return a string value identifying the policy type
     */
    String getType();

    /**
     * Returns a map of properties associated with the credential policy.
     *
     * @return a Map instance containing the credential policy properties
     */
    Map<String, Object> getPolicyParameters();
}
