package com.raldaro.nitro.service.sl.interfaces.agent;

import java.util.Set;

import javax.management.ObjectName;

/**
 * Read-only view of one agent, apart from the collecting-data flag and the tags. Several flags are
 * Boolean rather than boolean, so a caller can receive null and should not unbox them without
 * checking. getHealthState is a plain int in which higher means healthier. getRemoteClientId
 * returns null when the agent is not tied to a remote client, so check it before using it to look
 * up a client through RemoteAgentManagementService.
 */
public interface Agent {

    /**
     * The ID for this agent.
     * @return The ID for this agent
     */
    String getId();

    /**
     * Gets the hostname assigned to this agent.
     * @return the hostname of this agent.
     */
    String getHostname();

    /**
     * The name of this agent (including hostname; user visible).
     * @return The name of this instance
     */
    String getName();

    /**
     * Gets the ObjectName of the JMX bean associated with this instance.
     * @return the ObjectName of the JMX bean associated with this instance.
     */
    ObjectName getJmxName();

    /**
     * Gets the namespace of the agent.
     * @return The namespace of the agent.
     */
    String getAgentNamespace();

    /**
     * The ID of the adapter to which this agent belongs.
     * @return The ID of the adapter to which this agent belongs.
     */
    String getAdapterId();

    /**
     * The agent type ID for this agent.
     * @return The agent type ID for this agent.
     */
    String getTypeId();

    /**
     * The agent's "activation" state. If deactivate, the agent must be reactivated before it
     * can resume collecting data.
     * @return True if the agent is in an activated state, or false otherwise.
     */
    Boolean getIsActive();

    /**
     * Determines if the agent can be activated.
     * @return True if the agent can be activated.
     */
    Boolean getIsActivateable();

    /**
     * The agent's collection state. If not collecting data, the instance must be started
     * before it will resume collecting data.
     * @return True if the instance is currently collecting data, or false otherwise.
     */
    Boolean getIsCollectingData();

    /**
     * Sets the agent's data-collecting property.
     * @param isCollectingData The value of the agent's data-collecting property.
     */
    void setIsCollectingData(Boolean isCollectingData);

    /**
     * The agent's deletable state. If false, a newly-discovered
     * instance must be reactivated before it can be deleted.
     * @return True if the agent is in a state where it can be deleted.
     */
    Boolean getIsDeletable();

    /**
     * The agent's "health". Higher values are more healthy and values are numeric when using the
     * REST API. The high-level service layer interface converts the value to a character. See the
     * AgentService interface for more details.
     * @return The agent's "health" value.
      */
    int getHealthState();

    /**
     * True if the agent's files can be downloaded remotely
     * @return The agent's files can be downloaded remotely
     */
    Boolean getSupportsLogFileAccess();

    /**
     * Gets the client id of the remote client on which the agent is running. If the agent is not
     * associated with a remote client, the null is returned.
     * @return The client id of the remote client on which the agent is running. Null if the agent
     *         is not associated with a remote client.
     */
    String getRemoteClientId();

    /**
     * The agent's version
     * @return The agent's version
     */
    String getVersion();

    /**
     * The agent's build-ID
     * @return The build-ID
     */
    String getBuild();

    /**
     * The agent's has-private-properties flag
     * @return The agent's there are private properties
     */
    Boolean getHasPrivateProperties();

    /**
     * The agent's type-has-properties flag
     * @return The type has properties flag
     */
    Boolean getTypeHasProperties();

    /**
     * Gets the tags associated with this agent.
     * @return the collection of tags associated with this agent.
     */
    Set<String> getTags();

    /**
     * Sets the tags associated with this agent.
     * @param tags a collection of tags.
     */
    void setTags(Set<String> tags);

    /**
     * Standard toString method
     * @return The String representation of this instance.
     */
    String toString();

    /**
     * Determines if the agent has a property error.
     * @return Boolean.
     */
    Boolean getHasPropertyError();

    /**
     * Determines if agent is in blackout mode.
     * @return Boolean.
     */
    Boolean getIsBlackedOut();

    /**
     * Gets the agent blackout message.
     * @return The agent blackout message.
     */
    String getBlackedOutMessage();
}
