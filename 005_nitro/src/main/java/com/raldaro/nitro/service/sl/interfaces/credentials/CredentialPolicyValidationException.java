/*
 * Credential management exception for a failed credential policy check; it records the failing
 * policy's ID when one is known.
 */
package com.raldaro.nitro.service.sl.interfaces.credentials;

/**
 * This exception is thrown when a credential fails validation against a
 * credential policy.
 */
public class CredentialPolicyValidationException
        extends CredentialManagementException
{
    /**
     * Final and assigned by every constructor; it stays null for the message-only and cause-only
     * constructors.
     */
    private final String mPolicyID;

    public CredentialPolicyValidationException(ProtectedCredential credential, CredentialPolicy policy) {
        super(buildMessage(credential, policy));
        mPolicyID = policy.getPolicyId();
    }

    /**
     * Same message as the two-argument form, with the reason appended after ": ".
     */
    public CredentialPolicyValidationException(ProtectedCredential credential, CredentialPolicy policy, String reason) {
        super(buildMessage(credential, policy) + ": " + reason);
        mPolicyID = policy.getPolicyId();
    }

    public CredentialPolicyValidationException(String message) {
        super(message);
        mPolicyID = null;
    }

    public CredentialPolicyValidationException(String message, Throwable cause) {
        super(message, cause);
        mPolicyID = null;
    }

    public CredentialPolicyValidationException(Throwable cause) {
        super(cause);
        mPolicyID = null;
    }

    public String getPolicyID() {
        return mPolicyID;
    }

    /**
     * Both arguments are dereferenced, so neither may be null; for example, policy P1 of type T
     * and credential 'db' with ID 42 give "Credential policy P1 (T) validation failed for
     * credential 'db' (id: 42)".
     */
    private static String buildMessage(ProtectedCredential credential, CredentialPolicy policy) {
        return "Credential policy " + policy.getPolicyId() + " (" + policy.getType()
                + ") validation failed for credential '" + credential.getName()
                + "' (id: " + credential.getCredentialId() + ")";
    }
}
