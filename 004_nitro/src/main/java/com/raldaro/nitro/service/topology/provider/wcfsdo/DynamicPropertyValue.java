/*
 * Holder fixed at construction that pairs a topology object and property with a derived value; the
 * derivation service returns it, and the monitor uses it for change checks and observer callbacks.
 */
package com.raldaro.nitro.service.topology.provider.wcfsdo;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;

public class DynamicPropertyValue {
    private final TopologyObject mObject;
    private final TopologyProperty mProperty;
    private final Object mValue;

    public DynamicPropertyValue(TopologyObject obj, TopologyProperty prop, Object value) {
        mObject = obj;
        mProperty = prop;
        mValue = value;
    }

    public TopologyObject getObject() {
        return mObject;
    }

    public TopologyProperty getProperty() {
        return mProperty;
    }

    public Object getValue() {
        return mValue;
    }

}
