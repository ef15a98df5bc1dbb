package com.raldaro.nitro.api.credentials;

import java.util.Map;
import java.util.UUID;

/**
 * A rule attached to credentials, identified by id and type.
 */
public interface CredentialPolicy {
    UUID getId();

    /**
     * Is this a critical credential requiring a special lockbox. In most cases the lockbox returned will be the default
     * or general purpose lockbox.
     *
     * @return a boolean flag if the credential will be used in critical context
     */
    boolean isCritical();

    /**
     * The type of this policy
     *
     * @return A String value representing the type of this policy, must match supported policy type
     */
    String getType();

    /**
     * Parameters whose meaning depends on the policy type.
     */
    Map<String,Object> getPolicyParameters();
}
