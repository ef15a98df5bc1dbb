/*
 * Groups an adapter name with one type wrapper per type name. Each type wrapper's property path is
 * built through the given builder when this object is constructed.
 */
package com.raldaro.nitro.wcf.type.agentproperties;

import com.raldaro.nitro.service.sl.interfaces.agent.PropertyPathBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AgentPropertyWrapper {
    private List<AgentPropertyTypeWrapper> typeNames;
    private String adapterName;
    
    public AgentPropertyWrapper(String aName, Set<String> tNames, PropertyPathBuilder builder) {
        this.adapterName = aName;
        typeNames = new ArrayList<AgentPropertyTypeWrapper>();
        
        // Types are added in the set's iteration order. That order is alphabetical when the set is
        // a TreeSet, as the service wrapper supplies.
        for( String tName : tNames) {
            typeNames.add( new AgentPropertyTypeWrapper(this.adapterName, tName, builder));
        }
    }
    
    /**
     * Id, adapter name and name all return the same adapter string.
     */
    public String getId() {
        return adapterName;
    }
    
    public String getAdapterName() {
        return adapterName;
    }
    
    public List<AgentPropertyTypeWrapper> getTypes() {
        return typeNames;
    }
    
    public String getName() {
        return this.adapterName;
    }
}
