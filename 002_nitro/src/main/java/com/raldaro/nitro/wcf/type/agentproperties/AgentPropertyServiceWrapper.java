/*
 * Exposes the agent property service as adapter-level and type-level wrapper objects for the web
 * layer, through one shared instance. Each adapter lookup first rebuilds a map from adapter name
 * to its sorted type names, using the identifiers the service reports. It then turns each map
 * entry into an AgentPropertyWrapper, passing on the service's path builder so that each type can
 * build its own property path. The service and its builder can be replaced after creation. Every
 * later caller of getInstance then sees the new ones.
 */
package com.raldaro.nitro.wcf.type.agentproperties;

import com.raldaro.nitro.service.config.model.agent.AgentTypeIdentifier;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPropertyService;
import com.raldaro.nitro.service.sl.interfaces.agent.PropertyPathBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AgentPropertyServiceWrapper {
    private AgentPropertyService propertyService = null;
    private PropertyPathBuilder propertyPathBuilder = null;
    private Map<String, Set<String>> adapterTypeMap = new HashMap<String, Set<String>>(4);
    
    /**
     * Single shared instance, created on the first getInstance call and reused after that.
     */
    private static AgentPropertyServiceWrapper onlyInstance;
    
    
    private AgentPropertyServiceWrapper(AgentPropertyService propertyService) {
        setAgentPropertyService(propertyService);
    }
    
    /**
     * A null argument is ignored, so the current service and builder stay in place. The builder is
     * always fetched from the same service that is stored, which keeps the two consistent.
     */
    public void setAgentPropertyService(AgentPropertyService pService) {
        if (pService != null) {
            this.propertyService = pService;
            propertyPathBuilder = pService.getPropertyPathBuilder();
        }
    }
    
    /**
     * The first call creates the instance. Each later call passes its service on to the existing
     * instance and returns that instance, so the most recent non-null service wins for all
     * holders.
     */
    public static AgentPropertyServiceWrapper getInstance(AgentPropertyService pService) {
        if (onlyInstance == null) {
            onlyInstance = new AgentPropertyServiceWrapper(pService);
        }
        else {
            onlyInstance.setAgentPropertyService(pService);
        }
        return onlyInstance;
    }
    
    /**
     * Cleared and rebuilt from the service on every call, so the map reflects the service's
     * current identifiers. The TreeSet keeps each adapter's type names sorted and free of
     * duplicates. For example, identifiers (a,y), (a,x), (a,x) give a -> [x, y].
     */
    private void initAdapterTypeMap() {
        adapterTypeMap.clear();
        for (AgentTypeIdentifier identifier : propertyService.findAllAgentTypeIdentifiers()) {
            Set<String> currentTypes = adapterTypeMap.get(identifier.getAdapter());
            if (currentTypes == null) {
                currentTypes = new TreeSet<String>();
            }
            if (!currentTypes.contains(identifier.getType())) {
                currentTypes.add(identifier.getType());
            }
            adapterTypeMap.put(identifier.getAdapter(), currentTypes);
        }
    }
    
    /**
     * One wrapper per adapter, in HashMap iteration order, which is not sorted by adapter name.
     */
    public List<AgentPropertyWrapper> getAllAgentAdapters() {
        initAdapterTypeMap();
        ArrayList<AgentPropertyWrapper> adapters = new ArrayList<AgentPropertyWrapper>();
        for (Map.Entry<String, Set<String>> entry : adapterTypeMap.entrySet()) {
            adapters.add(new AgentPropertyWrapper(entry.getKey(), entry.getValue(), propertyPathBuilder));
        }
        return adapters;
    }
    
    
    public AgentPropertyWrapper getAgentAdapter(String adapterName) {
        initAdapterTypeMap();
        Set<String> types = adapterTypeMap.get(adapterName);
        return new AgentPropertyWrapper(adapterName, types, propertyPathBuilder);
    }

    
    public List<AgentTypeIdentifierWrapper> findAllAgentTypeIdentifiers() {
        List<AgentTypeIdentifierWrapper>  returnList = new ArrayList<AgentTypeIdentifierWrapper>();
        for(AgentTypeIdentifier identifier : propertyService.findAllAgentTypeIdentifiers()) {
            returnList.add(new AgentTypeIdentifierWrapper(identifier));
        }
        // An empty result is returned as null rather than as an empty list, so callers must check
        // for null.
        if (returnList.size() ==0) return null;
        return returnList;
    }
}
