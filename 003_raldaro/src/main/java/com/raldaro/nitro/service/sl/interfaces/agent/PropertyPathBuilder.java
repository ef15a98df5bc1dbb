package com.raldaro.nitro.service.sl.interfaces.agent;

import java.util.Set;

/**
 * Object for building PropertyPath instances.
 * 
 */
public interface PropertyPathBuilder {

    /**
     * Delimits ids in a batch request.
     */
    final String BATCH_ID_DELIMITER = ",";

    /**
     * Delimiter between id elements in the path.
     */
    final String PATH_DELIMITER = "/";

    /**
     * Delimiter between property name fields in the path.
     */
    final String PROPERTY_NAME_DELIMITER = "|";

    /**
     * Marker used for fake agent instance IDs.
     */
    final String FAKE_AGENT_INSTANCE_ID = "~DEFAULT~";

    /**
     * Gets the adapter id (hashcode of the cartridge name).
     * @return the id of the adapter.
     */
    String getAdapterId();

    /**
     * Setters change builder state until reset is called, so a builder must not be shared between
     * concurrent builds.
     */
    void setAdapterId(final String adapterId);

    /**
     * Gets the agent type ID (hashcode of the agent type).
     * @return the ID of the agent type
     */
    String getTypeId();

    void setTypeId(String id);

    /**
     * Gets the property name used to create the property path.
     * @return the property name
     */
    String getPropertyName();

    void setPropertyName(String name);

    /**
     * Gets the agent IDs to include in the path.
     * @return the agent IDs
     */
    Set<String> getIds();

    /**
     * Several IDs are joined with BATCH_ID_DELIMITER, so an ID must not contain a comma.
     */
    void setIds(Set<String> ids);

    /**
     * If true then when the PropertyPath is created a fake agent ID will be used.
     * @return true if using a fake agent ID, false otherwise
     */
    Boolean getUseFakeAgentInstanceId();

    /**
     * When true the path uses FAKE_AGENT_INSTANCE_ID instead of real agent IDs.
     */
    void setUseFakeAgentInstanceId(Boolean use);

    PropertyPath buildPropertyPath();

    /**
     * Builds a path that carries this title; the no-argument form leaves the title unset, in which
     * case getTitle returns null.
     */
    PropertyPath buildPropertyPath(String title);

    /**
     * Clears all fields so the builder can start a new path.
     */
    void reset();
}
