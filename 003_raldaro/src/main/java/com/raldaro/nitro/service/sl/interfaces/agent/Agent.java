package com.raldaro.nitro.service.sl.interfaces.agent;

import java.util.Set;

import javax.management.ObjectName;

/**
 * Agent model object. An agent has a state, and properties.
 * 
 */
public interface Agent extends AgentInfo {

	/** Agent is running as expected. */
	int HEALTH_STATE_OK = 0;

	/** Agent is running but in violation of some policy. */
	int HEALTH_STATE_ROGUE = 10;

	/** Agent has entered a state from which it can no longer run as expected. */
	int HEALTH_STATE_BROKEN = 20;

	/** Agent isn't known to be present. */
	int HEALTH_STATE_NOT_PRESENT = 30;

	/**
	 * Returns the JMX object name under which this agent is registered.
	 */
	ObjectName getJmxName();

	/**
	 * These flags are boxed Booleans, so callers should allow for null as well as true and false.
	 */
	Boolean getIsActive();

	Boolean getIsActivateable();

	Boolean getIsCollectingData();

	void setIsCollectingData(Boolean isCollecting);

	Boolean getIsDeletable();

	/**
	 * Returns the health state of this agent, one of the HEALTH_STATE_* constants.
	 */
	int getHealthState();

	/**
	 * Returns the AgentState of this Agent.
	 * 
	 * @return AgentState
	 */
	AgentState getState();

	Boolean getSupportsLogFileAccess();

	String getRemoteClientId();

	String getVersion();

	String getBuild();

	/**
	 * Returns whether this agent has properties of its own, apart from those of its type.
	 */
	Boolean getHasPrivateProperties();

	Boolean getTypeHasProperties();

	Set<String> getTags();

	void setTags(Set<String> agentTags);

	String toString();

	Boolean getHasPropertyError();

	/**
	 * Returns whether the agent is in a blackout; getBlackedOutMessage gives the reason shown for
	 * it.
	 */
	Boolean getIsBlackedOut();

	String getBlackedOutMessage();
}
