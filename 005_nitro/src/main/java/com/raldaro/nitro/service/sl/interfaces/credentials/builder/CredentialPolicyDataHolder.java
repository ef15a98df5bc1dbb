/*
 * Adds setters to the read view of a credential policy for its type, critical flag and named
 * property values.
 */
package com.raldaro.nitro.service.sl.interfaces.credentials.builder;

import com.raldaro.nitro.service.sl.interfaces.credentials.CredentialPolicy;

public interface CredentialPolicyDataHolder extends CredentialPolicy {

    void setType(String type);

    void setCritical(boolean critical);

    void setProperty(String name, Object value);
}
