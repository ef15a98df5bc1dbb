package com.raldaro.nitro.api.credentials;

/**
 * Represents a category of severity for remote credential events
 *
 */
public enum CredentialEventSeverity {
    /**
     * Severity index rises with seriousness, INFO 1 through ERROR 4, so comparisons can use it.
     */
    INFO(1.0f),
    WARN(2.0f),
    CRITICAL(3.0f),
    ERROR(4.0f);

    private final float mSeverityIndex;

    private CredentialEventSeverity(float index) {
        mSeverityIndex = index;
    }

    public float getSeverityIndex() {
        return mSeverityIndex;
    }
}
