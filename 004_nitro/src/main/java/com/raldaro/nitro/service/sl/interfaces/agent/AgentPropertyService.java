package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.service.config.model.agent.AgentTypeIdentifier;
import com.raldaro.nitro.service.config.model.common.AnnotatedPCM;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.sl.interfaces.config.model.IAgentTypeIdentifierSet;

import java.util.List;
import java.util.Set;

public interface AgentPropertyService {

    /**
     * Saves the PCM by delegating to the adapter with the specified adapterId to save the PCM.
     * @param pcm the PCM to save.
     * @param propagate whether the change is propagated.
     * @throws IllegalArgumentException if the PCM has now Id.
     */
    void saveConfigModel(PersistableConfigModel pcm, Boolean propagate);

    /**
     * Saves the configuration in the AnnotatedConfigModel on the specified target,
     * delegating the operation to the appropriate adapter
     *
     * @param acm
     *            : The configuration model at the position of the annotation
     * @param agents
     *            : The agents to which the config will be applied
     */
    void saveAnnotatedConfigModel(AnnotatedPCM acm, Set<String> agents);

    /**
     * Clones the specified PCM and down along the source property path. The adapter is inferred
     * from the property path. The results appear as a new entry in the collection specified by
     * the property path with the given 'name'.
     *
     * @param sourcePath the source path/model to clone, may be an instance or type path.
     * @param name the name of the clone to be created
     * @return the resulting PropertyConfigModel on success
     */
    PersistableConfigModel cloneConfigModel(PropertyPath sourcePath, String name);

    /**
     * Deletes the specified clone along down along the given child path. The adapter is
     * inferred from the property path the given name is relative to the child path.
     *
     * Only adapters that support this operation need to implement it, although all adapters
     * should respond gracefully if delete is not supported.
     *
     * @param childPath child property map path, allows legacy configurations to be navigated.
     */
    void deleteClonedConfigModel(PropertyPath childPath);

    // TODO: create adapter service
    /**
     * Looks up the unique IDs assigned to each adapter.
     * @return the unique IDs associated with the adapter.
     */
    Set<String> findAllAdapterIDs();

    /**
     * Determines if an adapter contains all of the component definitions that are defined
     * by the full AgentService API and are accessible via configuration views.
     * <p>
     * If true, the configuration view for this adapter can also support adding
     * specific components or when a full service configuration view component type
     * (for example, JMS or Connection Pools) is selected that certain e.g. Oracle TopLink
     * result summary tiles can be presented to the user.
     * <p>
     * An adapter that is used by multiple versions of a JavaEE server product may set this
     * to true for the most recent version of the adapter (containing all of the definitions)
     * and set this to false for prior versions of the adapter (that don't contain all of
     * the components defined in the API).
     *
     * @param adapterId ID of the adapter to probe for this information.
     * @return true if this is a full-attributed adapter.
     */
    Boolean adapterContainsAllShareables(String adapterId);

    /**
     * Determines if an adapter is a Java/JavaEE adapter.
     *
     * @param adapterId ID of the adapter to probe for this information.
     * @return true if the adapter is a Java/JavaEE adapter, false otherwise.
     */
    Boolean adapterIsJavaEE(String adapterId);

    /**
     * In the case of a Java adapter, returns the list of java 'groups' (directly/tightly
     * correlated JavaEE agent types, e.g. a JavaEE single server with its associated JMS
     * and connection pool resources client-side agents).
     * TODO: this may be dropped from this API if not used
     *
     * @param adapterId ID of the adapter to query for its types
     * @return Java group names associated with this adapter
     */
    Set<String> findAllJavaEEGroups(String adapterId);

    /**
     * In the case of a Java adapter, returns the list of individual agent/configuration types
     * that are in the specified groupName.
     *
     * @param adapterId ID of the adapter to query for its types
     * @param groupName name of the group as returned by findAllJavaEEGroups
     * @return Java agent/type names associated with this adapter which are members of the specified group
     */
    Set<String> findShareablesInJavaEEGroup(String adapterId, String groupName);

    /**
     * Return a recognized, global name for the shareable component represented by the
     * specified shareableId. This name is used for specifying shareables as arguments
     * to other operations.
     * @param shareableId ID to 'decode' into a name
     * @return recognized, global name for the component.
     */
    String findShareableName(String shareableId);

    /**
     * In the case of a Java adapter, returns the list of shareable components that the Java
     * adapter supports and for which configuration can be initiated (such components are
     * e.g. JMS queues, connection pools, and stateful session beans).
     * @param adapterId ID of the adapter to query for its shareables
     * @return Java shareable resources associated with this adapter
     */
    Set<String> findShareables(String adapterId);

    /**
     * Retrieves the unique types names for the specified adapter (e.g. JBoss 4.2, WebLogic 10.0).
     *
     * @param adapterId
     *            ID of the adapter to query for its types
     * @return The set of unique type names.
     */
    Set<String> findAgentTypesForAdapter(String adapterId);

    /**
     * Finds the configuration models associated with the identified adapter.
     *
     * @param adapterId ID of the adapter to query for its configuration models
     * @return the list of configuration models, for all agents, configurable by the specified
     * adapter
     */
    List<PersistableConfigModel> findConfigModelsForAdapter(String adapterId);

    /**
     * Finds the configuration model for the identified adapter.
     *
     * @param adapterId
     *            ID of the adapter to query for its configuration model
     * @param typeId
     *            Unique identifier for the type. Null 'any'
     * @param instanceId
     *            ID of the instance configuration to query
     * @return The configuration model associated with the specified adapter
     */
    PersistableConfigModel findConfigModelForAgent(String adapterId, String typeId,
            String instanceId);

    /**
     * Finds the configuration models for the identified adapter and agent.
     *
     * @param adapterId
     *            ID of the adapter to query for its configuration models.
     * @param typeId
     *            Unique identifier for the type. Null 'any'.
     * @param agentId
     *            ID of the agent instances to query.
     * @return The configuration models associated with the specified adapter and agent.
     */
    List<PersistableConfigModel> findConfigModelsForAgent(String adapterId, String typeId,
            String agentId);

    /**
     * Finds the configuration model for the identified adapter.
     *
     * @param adapterId
     *            ID of the adapter to query for its configuration model
     * @param typeId
     *            Unique identifier for the type. Null 'any'
     * @return The ConfigurationInfo that corresponds to the type ID specified
     */
    PersistableConfigModel findConfigModelForType(String adapterId, String typeId);

    /**
     * Returns configuration model, possibly annotated, for the identified adapter ID and type.
     * <br>
     *
     * @param adapterId the ID of the adapter associated with the configuration to look up.
     * @param typeId the ID of the agent type associated with the configuration to look up.
     * @return PCM with annotations, if available.
     */
    AnnotatedPCM findAnnotatedConfigModelForType(String adapterId, String typeId);

    /**
     * Finds the configuration models for the identified adapter.
     *
     * @param adapterId
     *            ID of the adapter to query for its configuration models.
     * @param typeId
     *            Unique identifier for the type. Null 'any'.
     * @return The configuration models associated with the specified adapter.
     */
    List<PersistableConfigModel> findConfigModelsForType(String adapterId, String typeId);

    /**
     * Finds a PCM using a particular property of that PCM.
     * @param adapterId the adapter ID
     * @param typeId the agent type ID
     * @param instanceId the agent instance ID
     * @return The PCM with the property, or null
     */
    PersistableConfigModel findConfigModelForProperty(String adapterId, String typeId,
        String instanceId);

    /**
     * Convenience method to clone a configuration model to various instances in parallel.
     * @param adapterId the adapter ID.
     * @param typeId the type associated with the instances to be cloned.
     * @param sourceId the source instance ID.
     * @param cloneName the string to use as the new clone name.
     */
    void cloneConfigModel(String adapterId, String typeId, String sourceId, String cloneName);

    /**
     * Deletes the specified clone along down along the given child path. The adapter is inferred
     * from the property path the given name is relative to the child path.
     *
     * @param adapterId the adapter ID.
     * @param typeId the type associated with the instances to be deleted.
     * @param childPath the child path of the clone to delete.
     */
    void deleteClonedConfigModel(String adapterId, String typeId, String childPath);


    /**
     * Convenience method to remove a private property from an agent.
     * @param adapterId the adapter ID.
     * @param typeId the type associated with the instances to be cloned.
     * @param sourceId the source instance ID.
     */
    void removePrivateProperty(String adapterId, String typeId, String sourceId);


    /**
     * Gets all of the configuration models specified by the property path.
     *
     * @param propertyPath
     * @return list of PCMs
     */
    List<PersistableConfigModel> findConfigModels(PropertyPath propertyPath);

    /**
     * Gets all of the annotated configuration models specified by the property path.
     *
     * @param propertyPath
     * @return list of PCMs with annotations
     */
    List<AnnotatedPCM> findAnnotatedConfigModels(PropertyPath propertyPath);


    /**
     * Gets the identifiers of all agent types.
     * @return list of agent type identifiers
     */
    List<AgentTypeIdentifier> findAllAgentTypeIdentifiers();
    
    /**
     * Gets the map of all agent type IDs grouped by the agent name /  prefix, which have a default template assigned. 
     * @return map of type IDs, grouped by name
     */
    IAgentTypeIdentifierSet findAgentTypeIdentifiersWithTemplate();
    
    /**
     * Removes the private property from the specified instance.
     *
     * @param instancePropertyPath : A path to the instance that will have it's private
     * property removed.
     */
    void removePrivateProperty(PropertyPath instancePropertyPath);

    /**
     * Convenience factory class to create PropertyPath objects.
     * @return PropertyPath factory object
     */
    PropertyPathBuilder getPropertyPathBuilder();

}
