/*
 * Finds the config models of an agent type and turns them into table wrappers for display: one
 * primary table and a list of secondary tables. Both public methods first resolve the models
 * through getModels. That step lazily looks up the shared service, builder and admin data source,
 * then asks the service for models at the property path of the given object. Two kinds of input
 * are accepted: a type wrapper, whose stored path is used directly, or an identifier wrapper, for
 * which a path is built on the spot. Any other input yields no models, and both methods then
 * return null.
 */
package com.raldaro.nitro.wcf.type.agentproperties;

import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPropertyService;
import com.raldaro.nitro.service.sl.interfaces.agent.PropertyPath;
import com.raldaro.nitro.service.sl.interfaces.agent.PropertyPathBuilder;
import com.raldaro.nitro.wcf.datasource.admin.AdminDataSource;
import com.raldaro.wcf.datasupport.datasource.DataSourceManager;
import com.raldaro.wcf.datasupport.datasource.InstanceHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/*
 * Builds the primary and secondary agent configuration table wrappers
 * from the config models of an agent type.
 */
public class NonLazyAgentPrimaryConfigHandler {

    /**
     * Static state shared by all callers and filled in lazily by init.
     */
    private static AgentPropertyService service;
    private static PropertyPathBuilder builder; 
    private static AdminDataSource dataSource;
    
    /**
     * The service and builder are looked up once. If the admin handler has no instance ids, the
     * method returns early with dataSource still null, and the lookup is tried again on the next
     * call. When several ids exist, the first one the collection yields is used.
     */
    private static void init() {
        if ( service == null) {
            service = ServiceLocatorFactory.getLocator().getAgentPropertyService();
            builder = service.getPropertyPathBuilder();
        }
        if (dataSource == null) {
            InstanceHandler handler = DataSourceManager.getInstanceHandler("foglight-5-admin");
            Collection<String> ids = handler.getInstanceIds();
            
            if ((ids==null) || (ids.isEmpty())) return;
            
            String id = ids.iterator().next();
            dataSource = (AdminDataSource) handler.getInstance(id);
        }
    }
    
    /**
     * Returns null for any object that is neither of the two wrapper types.
     */
    private static List<PersistableConfigModel> getModels(Object adminObj) {
        init();
        
        List<PersistableConfigModel> models = null;
        if (adminObj instanceof AgentPropertyTypeWrapper) {
            final AgentPropertyTypeWrapper agentPropertyTypeWrapper = (AgentPropertyTypeWrapper) adminObj;
            PropertyPath agentPropertyPath = agentPropertyTypeWrapper.getPropertyPath();
            models = service.findConfigModels(agentPropertyPath);
        }
        else if (adminObj instanceof AgentTypeIdentifierWrapper) {
            final AgentTypeIdentifierWrapper agentTypeIdentifier = (AgentTypeIdentifierWrapper) adminObj;
            PropertyPath path = null;
            // The shared builder is stateful, so its reset, set-ids and build calls are done under
            // its lock to keep concurrent callers from mixing adapter and type ids.
            synchronized(builder) {
                builder.reset();
                builder.setAdapterId(agentTypeIdentifier.getAdapter());
                builder.setTypeId(agentTypeIdentifier.getType());
                path = builder.buildPropertyPath();
            }
            models = service.findConfigModels(path);
        }
        return models;

    }
    
    
    /**
     * Each remaining model becomes one table wrapper, in the order the service returns them. An
     * empty result is turned into null, as is a null model list.
     */
    public static List<AgentConfigTableWrapper> getSecondary(Object adminObj) {
        List<PersistableConfigModel> models = getModels(adminObj);
        if (models == null) {
            return null;
        }
        
        List<AgentConfigTableWrapper> secondaryModels = new ArrayList<AgentConfigTableWrapper>();
        int index = 0;
        for(PersistableConfigModel model : models){
            //skip templates, private models and models without a root variable
            if ( model.isTemplate() || model.isPrivate() || ( model.getRootConfigVariable() == null) ) {
                continue;
            }
            
            AgentConfigTableWrapper table = new AgentConfigTableWrapper(model.getName(), 
                    model.getKnownName(), model.getSharingName(), 
                    model.getRootConfigVariable(), model.isDefault(), 
                    model.isNamed(), model.isSharable());
            secondaryModels.add(table);
            index++;
        }
        
        if (secondaryModels.size() == 0) {
            secondaryModels= null;
        }
        return secondaryModels;
    }
    
    /**
     * Returns a wrapper for the first model that is a template or private, or null if there is no
     * such model or no model list.
     */
    public static  AgentPrimaryConfigTableWrapper getPrimary(Object adminObj) {
        List<PersistableConfigModel> models = getModels(adminObj);
        if (models == null) {
            return null;
        }

        PersistableConfigModel cModel = null;
        for(PersistableConfigModel model : models){
            // The negated test skips ordinary models, so only template or private models reach the
            // else branch and stop the loop. This is the reverse of the filter in getSecondary.
            if ( ! (model.isTemplate() || model.isPrivate()) ) {
                continue;
            }
            else {
                cModel = model;
                break;
            }
        }
        if ( cModel == null ) {
            return null;
        }

        return new AgentPrimaryConfigTableWrapper(cModel.getKnownName(), cModel.getRootConfigVariable(), cModel.isTemplate(), cModel.isPrivate());
    }

}
