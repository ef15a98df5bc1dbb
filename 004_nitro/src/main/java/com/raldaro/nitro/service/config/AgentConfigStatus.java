package com.raldaro.nitro.service.config;

/**
 * Read-only configuration status of an agent.
 *
 * These properties include:
 * <ul>
 * <li>
 * primary/default method encoding property
 * </li>
 * <li>user created</li>
 * <li>
 * Private method encoding property
 * </li>
 * </ul>
 *
 * @see ConfigurationService#getAgentConfigStatus(List)
 */
public class AgentConfigStatus {
    /**
     * Only constructor parameters set these flags and no method changes them, so an instance keeps
     * the status it was built with.
     */
    private boolean mIsPrivate;
    private boolean mIsUserCreated;
    private boolean mIsPrimary;

    public AgentConfigStatus(boolean isPrivate, boolean isUserCreated, boolean isPrimary) {
        mIsPrivate = isPrivate;
        mIsUserCreated = isUserCreated;
        mIsPrimary = isPrimary;
    }

    public boolean isPrivate() {
        return mIsPrivate;
    }

    public boolean isUserCreated() {
        return mIsUserCreated;
    }

    /**
     * Returns the isPrimary flag given to the constructor.
     */
    public boolean hasPrimary() {
        return mIsPrimary;
    }
}
