/*
 * Holds one adapter/type pair together with the property path built for it from a shared
 * PropertyPathBuilder at construction time.
 */
package com.raldaro.nitro.wcf.type.agentproperties;

import com.raldaro.nitro.service.sl.interfaces.agent.PropertyPath;
import com.raldaro.nitro.service.sl.interfaces.agent.PropertyPathBuilder;

public class AgentPropertyTypeWrapper {
    private String adapterName;
    private String typeName;
    private PropertyPath propertyPath;

    
    public AgentPropertyTypeWrapper(String aName, String tName,  PropertyPathBuilder builder) {
        this.adapterName = aName;
        this.typeName = tName;
        
        // The builder is stateful and may be shared by many wrappers. Locking on it keeps the
        // reset, set-ids and build sequence of one constructor from interleaving with another's,
        // which would mix up their ids.
        synchronized(builder) {
            builder.reset();
            builder.setAdapterId(adapterName);
            builder.setTypeId(typeName);
            setPropertyPath( builder.buildPropertyPath());
        }
    }
    
    public String getName() {
        return getId();
    }
    
    /**
     * Adapter and type joined with an underscore, e.g. "a" and "x" give "a_x". getName returns the
     * same value.
     */
    public String getId() {
        return adapterName+"_"+typeName;
    }
    
    public String getTypeName() {
        return typeName;
    }
    
    public String getAdapterName() {
        return adapterName;
    }
    
    private void setPropertyPath(PropertyPath pPath) {
        this.propertyPath = pPath;
    }
    
    public PropertyPath getPropertyPath() {
        return this.propertyPath;
    }
}
