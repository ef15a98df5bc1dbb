/*
 * Answers adapter, agent-type and configuration-model queries and performs clone, delete and save
 * operations by delegating to the configuration service MBean, then filtering the returned models
 * by their private, template, sharing-name and known-name flags. Several methods first derive an
 * adapter's agent types through findAgentTypesForAdapter, and the shareable and JavaEE checks
 * accept an adapter only when that set has exactly one entry. The PropertyPath-based methods
 * resolve the path through findConfigModels and then act on the first model, or on the first
 * private one. The MBean must be injected before any query runs, and setBeanFactory must be called
 * before getPropertyPathBuilder.
 */
package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.config.ConfigurationServiceMBean;
import com.raldaro.nitro.service.config.model.agent.AgentTypeIdentifier;
import com.raldaro.nitro.service.config.model.common.AnnotatedPCM;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPropertyService;
import com.raldaro.nitro.service.sl.interfaces.agent.InstancePropertyPath;
import com.raldaro.nitro.service.sl.interfaces.agent.PropertyPath;
import com.raldaro.nitro.service.sl.interfaces.agent.PropertyPathBuilder;
import com.raldaro.nitro.service.sl.interfaces.agent.ShareablePropertyPath;
import com.raldaro.nitro.service.sl.interfaces.config.model.IAgentTypeIdentifierSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

/** provides property services using the ConfigurationServiceMBean */
public class AgentPropertyServiceImpl implements AgentPropertyService, BeanFactoryAware {

    /** configuration service mbean */
    private ConfigurationServiceMBean configurationServiceMBean;

    /** bean factory */
    private BeanFactory mBeanFactory;

    /**
     * Agent type name that marks a JavaEE adapter: adapterIsJavaEE compares the adapter's single
     * type against it, and the JavaEE group queries pass it to getConfigs as the type.
     */
    public static final String JavaEEAgentTypeName = "JavaEE-Cartridge";


    /**
     * Every other method dereferences this field, so it must be set before any query or edit;
     * until then each call fails with a NullPointerException.
     */
    public void setConfigurationServiceMBean(ConfigurationServiceMBean configService) {
        configurationServiceMBean = configService;
    }

    /** {@inheritDoc} */
    public List<AgentTypeIdentifier> findAllAgentTypeIdentifiers() {
        return configurationServiceMBean.retrieveAgentTypes();
    }

    /** {@inheritDoc} */
    public IAgentTypeIdentifierSet findAgentTypeIdentifiersWithTemplate() {
        return configurationServiceMBean.getAgentTypeIdentifiersOfTemplateConfigs();
    }

    /** {@inheritDoc} */
    public Set<String> findAllAdapterIDs() {
        // The set collapses adapter names that repeat across several agent types, so an adapter
        // owning three types is listed once.
        Set<String> result = new HashSet<String>(5);
        for (AgentTypeIdentifier identifier : configurationServiceMBean.retrieveAgentTypes()) {
            result.add(identifier.getAdapter());
        }
        // Any adapter name that is also a key of the wildcard namespace map is dropped from the
        // result.
        result.removeAll(configurationServiceMBean.getWildcardNamespaces().keySet());
        return result;
    }

    /** {@inheritDoc} */
    public Set<String> findAgentTypesForAdapter(String adapterId) {
        Set<String> types = new HashSet<String>(5);
        for (AgentTypeIdentifier agentTypeIdentifier : configurationServiceMBean.retrieveAgentTypes()) {
            // The adapter field of each identifier is compared with equals, so an unknown
            // adapterId yields an empty set rather than an error.
            if (agentTypeIdentifier.getAdapter().equals(adapterId)) {
                types.add(agentTypeIdentifier.getType());
            }
        }
        return types;
    }

    @Override
    public Boolean adapterContainsAllShareables(String adapterId) {
        Set<String> agentTypes = findAgentTypesForAdapter(adapterId);
        // Only an adapter with exactly one agent type can qualify. It is true only when that type
        // has at least one model and none of them is private or template; for example {shared A,
        // template T} gives false, and an empty model list also gives false.
        if (agentTypes.size() == 1){
            List<PersistableConfigModel> models = configurationServiceMBean.getConfigs(adapterId, agentTypes.iterator().next());
            if(models.size()> 0){
                for (PersistableConfigModel configModel : models) {
                    if(configModel.isPrivate() || configModel.isTemplate()){
                        return false;
                       }
                }
                return true;
            }
            return false;
        }
         return false;
    }

    @Override
    public Boolean adapterIsJavaEE(String adapterId) {
        Set<String> agentTypes = findAgentTypesForAdapter(adapterId);
        // True only when the adapter has exactly one agent type and that type is the JavaEE name;
        // an adapter that has the JavaEE type plus any other type gives false.
        if (agentTypes.size() == 1 && agentTypes.iterator().next().equals(JavaEEAgentTypeName)){
            return true;
        }
        return false;
    }

    @Override
    public Set<String> findAllJavaEEGroups(String adapterId) {
        Set<String> groupNames = new HashSet<String>(3);
        for (PersistableConfigModel configModel : configurationServiceMBean.getConfigs(adapterId,
                JavaEEAgentTypeName)) {
            // Group names are the sharing names of shared models, meaning models that are neither
            // private nor template; empty sharing names are skipped, and the set merges models in
            // the same group.
            if ( !configModel.isPrivate() && !configModel.isTemplate()
                    && ! configModel.getSharingName().isEmpty() ) {
                groupNames.add(configModel.getSharingName());
            }
        }
        return groupNames;
    }

    @Override
    public Set<String> findShareablesInJavaEEGroup(String adapterId, String groupName) {
        Set<String> names = new HashSet<String>(5);
        for (PersistableConfigModel configModel : configurationServiceMBean.getConfigs(adapterId,
                JavaEEAgentTypeName)) {
            // Only shared models whose sharing name matches groupName are kept, and each is
            // reported by its known name.
            if ( !configModel.isPrivate() && !configModel.isTemplate()
                    &&  configModel.getSharingName().equals(groupName) ) {
                names.add(configModel.getKnownName());
            }
        }
        return names;    }

    @Override
    public String findShareableName(String adapterId) {
        Set<String> agentTypes = findAgentTypesForAdapter(adapterId);
        // Uses the same single-type rule as the checks above: it returns that one type name, or
        // null when the adapter has zero types or several.
        return agentTypes.size() == 1 ?  agentTypes.iterator().next() :null;
    }

    @Override
    public Set<String> findShareables(String adapterId) {
        Set<String> types = new HashSet<String>(5);
        String shareableName = findShareableName(adapterId);
        // A null shareable name, which means the adapter does not have exactly one type, leaves
        // the result empty without querying any configs.
        if(shareableName != null){
            for (PersistableConfigModel configModel : configurationServiceMBean.getConfigs(adapterId,shareableName)) {
               if(!configModel.isPrivate() && !configModel.isTemplate()){

                   types.add(configModel.getKnownName());
               }
            }
        }
        return types;
    }

    @Override
    public List<PersistableConfigModel> findConfigModelsForAdapter(String adapterId) {
        // Concatenates the models of each of the adapter's types; the order across types follows
        // HashSet iteration, so it is not defined.
        List<PersistableConfigModel> result = new ArrayList<>();
        for (String type : findAgentTypesForAdapter(adapterId)) {
            result.addAll(configurationServiceMBean.getConfigs(adapterId, type));
        }

        return result;
    }

    @Override
    public PersistableConfigModel findConfigModelForAgent(String adapter, String type, String agentId) {
        PersistableConfigModel result =null;
        for (PersistableConfigModel configModel : configurationServiceMBean.getAgentInstanceConfigs(adapter,type,agentId)) {
            // Keeps the last model in the list that is private or template, so when both kinds
            // exist the later one wins; returns null if there is none.
            if(configModel.isPrivate() || configModel.isTemplate()){
                result = configModel;
            }
        }
        return result;
    }

    @Override
    public List<PersistableConfigModel> findConfigModelsForAgent(String adapter, String type, String agentId){
       return configurationServiceMBean.getAgentInstanceConfigs(adapter,type,agentId);
    }

    @Override
    public PersistableConfigModel findConfigModelForType(String adapter, String agentType) {
        PersistableConfigModel result = null;
        for (PersistableConfigModel configModel : configurationServiceMBean.getConfigs(adapter, agentType)) {
            // Uses the same last-match rule as findConfigModelForAgent, but searches the
            // type-level configs.
            if(configModel.isPrivate() || configModel.isTemplate()){
                result = configModel;
            }
        }
        return result;
    }

    @Override
    public AnnotatedPCM findAnnotatedConfigModelForType(String adapter, String agentType) {
        AnnotatedPCM result = null;
        // Keeps the last template found, whereas findAnnotatedConfigModels returns the first one;
        // null is passed as the third argument.
        for (AnnotatedPCM configModel : configurationServiceMBean.getDefaultAnnotatedPCMs(adapter,agentType,null)) {
            if(configModel.isTemplate()){
                result = configModel;
            }
        }
        return result;
    }

    @Override
    public List<PersistableConfigModel> findConfigModelsForType(String adapter, String agentType) {
       return configurationServiceMBean.getConfigs(adapter, agentType);
    }

    @Override
    public PersistableConfigModel findConfigModelForProperty(String adapter, String agentType, String propertyName) {
        PersistableConfigModel result = null;
        for (PersistableConfigModel configModel : configurationServiceMBean.getConfigs(adapter, agentType)) {
            // Returns the last model whose known name equals propertyName, or null when no model
            // matches.
            if(configModel.getKnownName().equals(propertyName)){
                result = configModel;
            }
        }
        return result;
    }

    @Override
    @Auditable
    public void cloneConfigModel(String adapter, String agentType, String propertyName, String cloneName) {
        for (PersistableConfigModel configModel : configurationServiceMBean.getConfigs(adapter, agentType)) {

           // Every model with a matching known name is cloned. If one of the matches is a
           // template, the exception is thrown at that point, after any earlier matches have
           // already been cloned.
           if(configModel.getKnownName().equals(propertyName)){
               if(configModel.isTemplate()){
                   throw new UnsupportedOperationException("Cannot clone template properties.");
               } else {
                   configurationServiceMBean.cloneNamedConfig(configModel.getSharingName(),
                                                              configModel.getKnownName(),
                                                              cloneName,
                                                              agentType,
                                                              adapter);
               }
           }
       }
    }

    @Override
    @Auditable
    public void deleteClonedConfigModel(String adapter, String agentType, String propertyName) {
        // Does nothing when no model of the type has this known name.
        PersistableConfigModel model = findConfigModelForProperty(adapter, agentType, propertyName);
        if(model != null){
            configurationServiceMBean.removeConfig(model);
        }
    }

    @Override
    @Auditable
    public void removePrivateProperty(String adapter, String agentType, String agentId) {
        PersistableConfigModel model = null;
        for (PersistableConfigModel configModel : findConfigModelsForAgent(adapter, agentType, agentId)) {
            // Remembers the last private model among the agent's instance configs, and removes
            // only that one.
            if (configModel.isPrivate()) {
                model = configModel;
            }
        }
        if(model != null && model.isPrivate()){
            configurationServiceMBean.removeConfig(model);
        }
    }

    /** {@inheritDoc} */
    public List<PersistableConfigModel> findConfigModels(PropertyPath propertyPath) {
        // retrieve the config models for the property path
        List<PersistableConfigModel> configModels = null;

        // Adapter and type are read from the path for every path kind; only the instance and
        // shareable kinds refine the result further.
        String adapter = propertyPath.getAdapterId();
        String type = propertyPath.getTypeId();

        if (propertyPath instanceof InstancePropertyPath) {
            Set<String> ids = ((InstancePropertyPath) propertyPath).getIds();
            Iterator<String> iter = ids.iterator();
            // Only the first id from the set is used, even when the path carries several. An empty
            // id set makes next() throw NoSuchElementException.
            String id = iter.next();

            List<PersistableConfigModel> allConfigModels =
                    configurationServiceMBean.getAgentInstanceConfigs(adapter, type, id);

            for (PersistableConfigModel configModel : allConfigModels) {
                // Keeps only private and template models. The list is created lazily, so an agent
                // with neither kind ends up returning the empty list.
                if (configModel.isPrivate() || configModel.isTemplate()) {
                    if (configModels == null) {
                        configModels = new ArrayList<PersistableConfigModel>();
                    }
                    configModels.add(configModel);
                }
            }
        } else if (propertyPath instanceof PropertyPath || propertyPath instanceof ShareablePropertyPath) {
            // Any path that is not an instance path takes this branch, and the list from
            // getConfigs is returned unchanged unless the path is shareable.
            configModels = configurationServiceMBean.getConfigs(adapter, type);

            if (propertyPath instanceof ShareablePropertyPath) {
                String propertyName = ((ShareablePropertyPath) propertyPath).getPropertyName();

                PersistableConfigModel requestedConfig = null;

                for (PersistableConfigModel configModel : configModels) {

                    if (configModel.getKnownName().equals(propertyName)) {
                        requestedConfig = configModel;
                        break;
                    }
                }

                // The list is cleared and refilled in place, so a shareable path always yields
                // exactly one element, and that element is null when no known name matched.
                configModels.clear();
                configModels.add(requestedConfig);
            }
        }

        // The empty list is reached only when an instance path found no private or template model.
        return (configModels != null ? configModels : Collections.<PersistableConfigModel>emptyList());
    }

    /** {@inheritDoc} */
    public List<AnnotatedPCM> findAnnotatedConfigModels(PropertyPath propertyPath) {
        // retrieve the config models for the property path
        List<AnnotatedPCM> configModels = null;

        String adapter = propertyPath.getAdapterId();
        String type = propertyPath.getTypeId();

        // Only the adapter and type of the path are used; ids and property name play no part in
        // finding the template.
        List<AnnotatedPCM> allConfigModels = configurationServiceMBean.getDefaultAnnotatedPCMs(adapter, type,null);

        for (AnnotatedPCM configModel : allConfigModels) {
            if (configModel.isTemplate()) {
                if (configModels == null) {
                    configModels = new ArrayList<AnnotatedPCM>(1);
                }
                configModels.add(configModel);
                break; // only the first template is returned
            }

        }

        return (configModels != null ? configModels : Collections.<AnnotatedPCM>emptyList());
    }

    /** {@inheritDoc} */
    @Auditable
    public void saveConfigModel(PersistableConfigModel configModel, Boolean saveAsDefault) {
        // The flag is written onto the caller's model before saving, so the object passed in is
        // changed; true is passed to saveConfig as its second argument.
        configModel.setSaveAsDefault(saveAsDefault);
        configurationServiceMBean.saveConfig(configModel,true);
    }

    public void saveAnnotatedConfigModel(AnnotatedPCM configModel, Set<String> agentIds){
       // The agent id set is copied into a list for the MBean call; a null set throws in the
       // ArrayList constructor.
       configurationServiceMBean.saveAnnotatedPCM(configModel, new ArrayList<String>(agentIds), true);
    }
    
    /** {@inheritDoc} */
    @Auditable
    public PersistableConfigModel cloneConfigModel(PropertyPath propertyPath, String cloneName) {
        // retrieve config model for propertyPath
        List<PersistableConfigModel> configModels = findConfigModels(propertyPath);
        // use the first one
        PersistableConfigModel configModel = configModels.get(0);

        // if the config model is a template then we cannot clone it
        if (configModel.isTemplate()) {
            throw new UnsupportedOperationException("Cannot clone template properties.");
        }

        // retrieve config model's identities
        String sharingName = configModel.getSharingName();
        // The clone's identity comes from the resolved model itself and not from the path, and
        // cloneNamedConfig's result is returned as is.
        String knownName = configModel.getKnownName();
        String agentType = configModel.getAgentType();
        String adapter = configModel.getAdapterName();

        // clone the config model
        PersistableConfigModel clonedConfigModel =
                configurationServiceMBean.cloneNamedConfig(sharingName, knownName, cloneName, agentType, adapter);

        // return cloned config model
        return clonedConfigModel;
    }

    /** {@inheritDoc} */
    @Auditable
    public void deleteClonedConfigModel(PropertyPath propertyPath) {
        // retrieve config model for propertyPath
        List<PersistableConfigModel> configModels = findConfigModels(propertyPath);
        // use the first one
        PersistableConfigModel configModel = configModels.get(0);

        // delete config model
        configurationServiceMBean.removeConfig(configModel);
    }

    /** {@inheritDoc} */
    @Auditable
    public void removePrivateProperty(PropertyPath propertyPath) {
        // retrieve the config models for the property path
        List<PersistableConfigModel> configModels = findConfigModels(propertyPath);

        // iterate over config models searching for the config model with nature of private
        for (PersistableConfigModel configModel : configModels) {
            // Only the first private model in the resolved list is removed, because the loop
            // breaks after it.
            if (configModel.isPrivate()) {
                // the config model is private so remove it
                configurationServiceMBean.removeConfig(configModel);
                break;
            }
        }
    }

    /** {@inheritDoc} */
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        // Kept only so that getPropertyPathBuilder can look up the builder bean later.
        mBeanFactory = beanFactory;
    }

    /** {@inheritDoc} */
    public PropertyPathBuilder getPropertyPathBuilder() {
        // The bean is looked up by name on every call and cast; a bean of another type fails with
        // ClassCastException.
        return (PropertyPathBuilder) mBeanFactory.getBean("propertyPathBuilder");
    }
}
