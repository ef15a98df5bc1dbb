/*
 * Deprecated service for reading, saving, cloning and deleting agent property configuration
 * models. Models are scoped by adapter, agent type, agent or single property. Many operations come
 * in two forms, one taking adapter and agent-type strings and one taking a PropertyPath. Callers
 * get paths from the PropertyPathBuilder returned by getPropertyPathBuilder. Lookups also expose
 * the adapter's shareables and Java EE groups.
 */
package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.service.config.model.agent.AgentTypeIdentifier;
import com.raldaro.nitro.service.config.model.common.AnnotatedPCM;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.sl.interfaces.config.model.IAgentTypeIdentifierSet;

import java.util.List;
import java.util.Set;

/**
 * Service Layer agent property interface.
 */
@Deprecated
public interface AgentPropertyService {
    /**
     * merge is a boxed Boolean, so callers may pass null; how null is treated rests with the
     * implementation.
     */
    void saveConfigModel(PersistableConfigModel config, Boolean merge);

    void saveAnnotatedConfigModel(AnnotatedPCM pcm, Set<String> agentIds);

    /**
     * Unlike the string overload below, this form returns the cloned model.
     */
    PersistableConfigModel cloneConfigModel(PropertyPath sourceId, String title);

    void deleteClonedConfigModel(PropertyPath cloneId);

    Set<String> findAllAdapterIDs();

    Boolean adapterContainsAllShareables(String adapterId);

    Boolean adapterIsJavaEE(String adapterId);

    Set<String> findAllJavaEEGroups(String adapterId);

    Set<String> findShareablesInJavaEEGroup(String javaEEGroup, String adapterId);

    String findShareableName(String shareableID);

    Set<String> findShareables(String adapterId);

    Set<String> findAgentTypesForAdapter(String adapterId);

    List<PersistableConfigModel> findConfigModelsForAdapter(String adapterId);

    /**
     * This singular form returns one model, while findConfigModelsForAgent below returns a list
     * for the same key.
     */
    PersistableConfigModel findConfigModelForAgent(String adapterId, String agentType, String agentId);

    List<PersistableConfigModel> findConfigModelsForAgent(String adapterId, String agentType, String agentId);

    PersistableConfigModel findConfigModelForType(String adapterId, String agentType);

    AnnotatedPCM findAnnotatedConfigModelForType(String adapterId, String agentType);

    List<PersistableConfigModel> findConfigModelsForType(String adapterId, String agentType);

    PersistableConfigModel findConfigModelForProperty(String adapterId, String agentType, String property);

    void cloneConfigModel(String adapterId, String sourceAgentType, String sourceTitle, String title);

    void deleteClonedConfigModel(String adapterId, String agentType, String agentTitle);

    void removePrivateProperty(String adapterId, String agentType, String property);

    List<PersistableConfigModel> findConfigModels(PropertyPath propertyPath);

    List<AnnotatedPCM> findAnnotatedConfigModels(PropertyPath propertyPath);

    List<AgentTypeIdentifier> findAllAgentTypeIdentifiers();

    IAgentTypeIdentifierSet findAgentTypeIdentifiersWithTemplate();

    /**
     * PropertyPath counterpart of the string-based removePrivateProperty above.
     */
    void removePrivateProperty(PropertyPath propertyPath);

    PropertyPathBuilder getPropertyPathBuilder();
}
