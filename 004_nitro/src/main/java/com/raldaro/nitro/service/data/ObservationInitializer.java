package com.raldaro.nitro.service.data;

import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;

import java.util.List;

/**
 * An api to initialize the current value of a Topology Property from observed values.
 */
public interface ObservationInitializer
{   
    /**
     * The overloads accept one value or a list, keyed either by the property object or by the
     * owning object plus property name.
     */
    public void initialize(TopologyProperty pProp, ObservedValue pValue);
    public void initialize(TopologyProperty pProp, List<ObservedValue> pValues);
    public void initialize(TopologyObject pGenericTopologyObject, String pProperty, ObservedValue pValue);
    public void initialize(TopologyObject pGenericTopologyObject, String pProperty, List<ObservedValue> pValues);

}
