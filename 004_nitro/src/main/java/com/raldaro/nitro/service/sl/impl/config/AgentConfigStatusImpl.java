package com.raldaro.nitro.service.sl.impl.config;

import com.raldaro.nitro.service.config.AgentConfigStatus;
import com.raldaro.nitro.service.sl.interfaces.config.IAgentConfigStatus;

/**
 * Implementation of the Service Layer {@link com.raldaro.nitro.service.sl.interfaces.config.IAgentConfigStatus} interface,
 * delegating to a wrapped {@link AgentConfigStatus}.
 *
 * @see com.raldaro.nitro.service.sl.interfaces.config.IAgentConfigStatus
 */
public class AgentConfigStatusImpl implements IAgentConfigStatus {
    /**
     * Every query delegates to this wrapped status. It is not null-checked, so passing null to the
     * constructor fails on first use.
     */
    private AgentConfigStatus mStatus;

    public AgentConfigStatusImpl(AgentConfigStatus status) {
        mStatus = status;
    }

    /**
     * Determine if this GPV instance is currently private to the agent.
     *
     * @return <code>true</code> if this GPV instance is currently private to the agent; <code>false</code> otherwise.
     */
    public boolean isPrivate() {
        return mStatus.isPrivate();
    }

    /**
     * Determine if this GPV instance was created via a user action in the GUI/API.
     *
     * @return <code>true</code> if this GPV instance was created via a user action in the GUI/API; <code>false</code>
     *         otherwise.
     */
    public boolean isUserCreated() {
        return mStatus.isUserCreated();
    }

    /**
     * Determine if this GPV instance currently has a primary ASP configuration.
     *
     * @return <code>true</code> if this GPV instance currently has a primary ASP configuration; <code>false</code>
     *         otherwise.
     */
    public boolean hasPrimary() {
        return mStatus.hasPrimary();
    }
}
