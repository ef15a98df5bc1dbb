package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.agent.spi.RemoteAgentHome;

import javax.management.ObjectName;

/**
 * A lightweight data object holding information associating an <code>Agent</code> and an
 * {@link AdapterInfo}.
 */
public final class AgentInfo {
	/**
	 * Health states are spaced by ten; the constructor does not check that a passed value is one
	 * of these constants.
	 */
	public static final int HEALTH_STATE_OK = 0;
	public static final int HEALTH_STATE_ROGUE = 10;
	public static final int HEALTH_STATE_BROKEN = 20;
	public static final int HEALTH_STATE_NOT_PRESENT = 30;

	// agent properties
	private final ObjectName mJmxName;
	/**
	 * Identifiers of real agents fall in AgentManagerMBean's FIRST_AGENT_ID to LAST_AGENT_ID
	 * range; UNKNOWN_AGENT_ID is zero.
	 */
	private final int mAgentId;
	private final String mAgentNamespace;

	private final String mSimpleName;
	private final String mAgentType;
	/**
	 * AgentMonitor skips an agent whose host name is null, so it never shows up in the monitor's
	 * counts.
	 */
	private final String mHostName;
	private final boolean mActive;
	private final boolean mActivatable;
	private final boolean mSupportsActivation;
	private final boolean mDeletable;
	private final boolean mSupportsGetLogsFiles;
	/**
	 * AgentMonitor dereferences this without a null check, so an AgentInfo given to it needs a
	 * non-null adapter.
	 */
	private final AdapterInfo mAdapter;
	private final int mAgentState;
	/**
	 * Holds one of the HEALTH_STATE_* values, kept apart from mAgentState.
	 */
	private final int mHealthState;
	private final int mCpuCount;
	private final String mAgentVersion;
	private final String mAgentBuildId;
	private final RemoteAgentHome mAgentHome;

	/**
	 * Build an <code>AgentInfo</code> with the passed parameters.
	 * 
	 * @param agentId - The <code>Agent</code>'s identifier.
	 * @param jmxName - The <code>ObjectName</code> of the <code>Agent</code>'s MBean representative.
	 * @param simpleName - A name to display for this <code>Agent</code>.
	 * @param agentType - The type of the <code>Agent</code>.
	 * @param active - A flag indicating whether the <code>Agent</code> is currently active.
	 * @param adapter - The <code>AdapterInfo</code> of the <code>Agent</code>.
	 * @param activatable - A flag indicating whether the <code>Agent</code> is activatable.
	 * @param agentState - The agent state (see StateAwareAgent.State).
	 * @param hostName - The name of the host on which the <code>Agent</code> is running.
	 * @param healthState - The agent health state (one of the <code>HEALTH_STATE_*</code> values).
	 * @param cpuCount - The number of CPUs reported for the <code>Agent</code>.
	 * @param deletable - Whether this agent is deletable.
	 * @param agentVersion - Version of the remote agent.
	 * @param agentBuildId - Build number of the remote agent.
	 * @param supportsGetLogFiles - A flag indicating whether agent supports get log files
	 * @param agentHome - The agent's home
	 * @param agentNamespace - The namespace of the agent
	 * @param supportsActivation - Indicates whether this agent supports activation.
	 */
	public AgentInfo(final int agentId,
					final ObjectName jmxName,
					final String simpleName,
					final String agentType,
					final boolean active,
					final AdapterInfo adapter,
					final boolean activatable,
					final int agentState,
					final String hostName,
					final int healthState,
					final int cpuCount,
					final boolean deletable,
					final String agentVersion,
					final String agentBuildId,
					final boolean supportsGetLogFiles,
					final RemoteAgentHome agentHome,
					final String agentNamespace,
					final boolean supportsActivation) {
		// Every field is final and assigned exactly once here, so an instance never changes after
		// construction; a changed agent needs a new AgentInfo.
		mAgentId = agentId;
		mJmxName = jmxName;
		mSimpleName = simpleName;
		mAgentType = agentType;
		mActive = active;
		mAdapter = adapter;
		mActivatable = activatable;
		mDeletable = deletable;
		mAgentState = agentState;
		mHealthState = healthState;
		mHostName = hostName;
		mCpuCount = cpuCount;
		mAgentVersion = agentVersion;
		mAgentBuildId = agentBuildId;
		mSupportsGetLogsFiles = supportsGetLogFiles;
		mAgentHome = agentHome;
		mAgentNamespace = agentNamespace;
		mSupportsActivation = supportsActivation;
	}

	/**
	 * Matches AgentProxy.getAgentID for the same agent and is the id used in its adapter-specific
	 * MBean name.
	 */
	public int getAgentId() {
		return mAgentId;
	}

	public String getAgentNamespace() {
		return mAgentNamespace;
	}

	public ObjectName getJmxName() {
		return mJmxName;
	}

	public String getSimpleName() {
		return mSimpleName;
	}

	public String getAgentType() {
		return mAgentType;
	}

	/**
	 * Whether activation is supported at all, as opposed to isActivatable, which is the current
	 * flag.
	 */
	public boolean isActivationSupported() {
		return mSupportsActivation;
	}

	public boolean isActivatable() {
		return mActivatable;
	}

	public boolean isActive() {
		return mActive;
	}

	public boolean isDeletable() {
		return mDeletable;
	}

	public boolean isGetLogFilesSupported() {
		return mSupportsGetLogsFiles;
	}

	public RemoteAgentHome getAgentHome() {
		return mAgentHome;
	}

	public AdapterInfo getAdapterInfo() {
		return mAdapter;
	}

	public int getAgentState() {
		return mAgentState;
	}
	
	/**
	 * Named differently from the field; callers compare the result with the HEALTH_STATE_*
	 * constants.
	 */
	public int getAgentHealthState() {
		return mHealthState;
	}

	public String getHostName() {
		return mHostName;
	}

	public int getCpuCount() {
		return mCpuCount;
	}

	public String getAgentVersion() {
		return mAgentVersion;
	}

	public String getAgentBuildId() {
		return mAgentBuildId;
	}
}
