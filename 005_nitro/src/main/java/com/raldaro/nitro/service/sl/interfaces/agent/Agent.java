package com.raldaro.nitro.service.sl.interfaces.agent;

import java.util.Set;

import javax.management.ObjectName;

/**
 * Interface describing an agent.
 */
public interface Agent extends AgentInfo
{
	/**
	 * The state of this tag indicates that the agent is currently working
	 * normally.
	 */
	public static final int HEALTH_STATE_OK = 0;
	/**
	 * The state of this tag indicates that some problem is affecting the agent,
	 * but not preventing it from working normally.
	 */
	public static final int HEALTH_STATE_ROGUE = 10;
	/**
	 * The state of this tag indicates that the agent is not working normally.
	 */
	public static final int HEALTH_STATE_BROKEN = 20;
	/**
	 * The state of this tag indicates that the agent problem cannot be
	 * determined.
	 */
	public static final int HEALTH_STATE_NOT_PRESENT = 30;

	/**
	 * Get the agent JMX name.
	 * 
	 * @return the agent JMX name.
	 */
	public ObjectName getJmxName();

	/**
	 * Get if this agent is active. An agent is active if it has already been
	 * started up.
	 * 
	 * @return true if this agent is active.
	 */
	public Boolean getIsActive();

	/**
	 * Get if this agent is activateable. Certain "no-op" agents do not allow
	 * startup/shutdown.
	 * 
	 * @return true if this agent is activateable.
	 */

	public Boolean getIsActivateable();

	/**
	 * If the agent is collecting data. A running agent will be set to true when
	 * starting contribution, and a stopped agent will be set to false.
	 * 
	 * @return true if the agent is collecting Data
	 */

	public Boolean getIsCollectingData();

	/**
	 * Set the data collection state of the agent.
	 * 
	 * @param isCollectingData
	 */
	public void setIsCollectingData(Boolean isCollectingData);

	/**
	 * Get if this agent is deletable. Certain agents are built-in to the system
	 * and cannot be removed.
	 * 
	 * @return true if this agent is deletable
	 */

	public Boolean getIsDeletable();

	/**
	 * Get the overall health state of the agent.
	 * 
	 * @return Result will be one of HEALTH_STATE_OK, HEALTH_STATE_ROGUE,
	 *         HEALTH_STATE_BROKEN or HEALTH_STATE_NOT_PRESENT. Returns -1 if
	 *         the agent is not active or not installed.
	 */
	public int getHealthState();

	/**
	 * Get the current agent lifecycle state.
	 * 
	 * @see com.raldaro.nitro.service.sl.interfaces.agent.AgentState
	 * @return the state of this agent
	 */
	public AgentState getState();

	/**
	 * Does the agent support remote access to log files?
	 * 
	 * @return true if remote access to log files is supported
	 */
	public Boolean getSupportsLogFileAccess();

	/**
	 * Get the identifier of the remote client (OSA for UNIX, GPO for Windows)
	 * where this agent executes. If this is null, then the agent executes in
	 * the same VM/local JVM as Foglight itself. Note that the remote client may
	 * be offline for a period of time due to network or other issues, and this
	 * should be taken into account when this method is used. See the Remote
	 * Agent Management Service for details on how to obtain a reference. There
	 * is no guarantee that the id provided by this method will be consistent
	 * across Foglight restarts; pass it to
	 * {@link RemoteAgentManagementService#getClientService(String, Class)}
	 * instead to obtain a proxy reference that can be invoked from any Java
	 * Management Bean (JMB).
	 * 
	 * @see RemoteAgentManagementService
	 * @return The identifier of the remote client where this agent executes, or
	 *         null if it isn't running remotely
	 */
	public String getRemoteClientId();

	/**
	 * Get the agent version. This is associated with the agent type - that is,
	 * the class name for the agent. This may not be set if there is no property
	 * binder associated with the agent type.
	 * 
	 * @return the agent version
	 */
	public String getVersion();

	/**
	 * Get the agent build. This is associated with the agent type - that is,
	 * the class name for the agent. This may not be set if there is no property
	 * binder associated with the agent type.
	 * 
	 * @return the agent build
	 */
	public String getBuild();

	/**
	 * Get if this agent has instance-specific properties defined. The actual
	 * properties can be obtained from the instance datastore.
	 * 
	 * @return true if properties are defined for this agent
	 */

	public Boolean getHasPrivateProperties();

	/**
	 * Get if this agent type has properties defined.
	 * 
	 * @return true if properties are defined for this agent
	 */

	public Boolean getTypeHasProperties();

	/**
	 * Gets all tags associated with the agent.
	 * 
	 * @return a Set of tags associated with the agent.
	 */
	public Set<String> getTags();

	/**
	 * Sets tags on the agent. Changes the agent's and it's type's property
	 * values, by adding or removing tags. If CMDB is present then all changes
	 * are propagated to CMDB as well, so get and set methods can be used
	 * satisfy and manage OS systems membership.
	 * 
	 * The following algorithm is used to add/remove tags. 1. a tag is added to
	 * agent's with the given type (if it has not been added before) 2. a tag
	 * with the given type is added to agent's type (if it has not been added
	 * before) and propagated on to all agents of that type 3. if a tag is not
	 * present in the list of tags, but existed on the agent, then it is removed
	 * 4. if a tag is in given list, but not associated with the type it is
	 * removed from the agent only
	 */
	public void setTags(Set<String> tags);

	/**
	 * Get a string summary of the agent
	 * 
	 * @return A string summary of the agent
	 */
	@Override
	public String toString();

	/**
	 * Shows whether there are property errors of the contributing agent
	 * location. Like if remote client of osa is down, property error is true
	 * because required Http connection could not be established.
	 * 
	 * @return Present a Boolean value.
	 */
	public Boolean getHasPropertyError();

	/**
	 * Shows whether this agent is blacked out(Will not receive data for a
	 * certain schedules).
	 * 
	 * @return Present a Boolean value.
	 */
	public Boolean getIsBlackedOut();

	/**
	 * Text describing the blackout of this agent, read together with getIsBlackedOut.
	 */
	public String getBlackedOutMessage();
}
