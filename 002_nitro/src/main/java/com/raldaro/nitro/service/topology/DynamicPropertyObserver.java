package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;

/**
 * An observer of changing topological property values.
 */
public interface DynamicPropertyObserver {

    /**
     * Update the topological representation based on the property value change. The implementation will be required to
     * decide based on its own internal state, if any, what to update.
     * 
     * @param topologyObject the topological object the property value changed for.
     * @param property the property the value changed for.
     * @param value the previous value of the property
     * @param newValue the new value of the property.
     */
    void update(TopologyObject topologyObject, TopologyProperty property, Object value, Object newValue);
}
