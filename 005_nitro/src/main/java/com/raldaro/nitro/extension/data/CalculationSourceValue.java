package com.raldaro.nitro.extension.data;

import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;

import java.util.List;

/**
 * Wrapper for source values used by calculation functions. This object contains the actual list of
 * ObservedValues which the function will calculate.
 * 
 */
public interface CalculationSourceValue
{
    /**
     * Alias associated with these source values. The alias is passed in to the server in the
     * calculation request. This is effectively a custom (user defined) identifier the server will
     * not use.
     * 
     * @return value of the alias
     */
    String getAlias();

    /**
     * Topology object instance from which source values are obtained. This may be the same as the
     * topology object on which the calculation is being invoked as well as other topology objects
     * specified in query parameters.
     * 
     * @return the topologyObject
     */
    TopologyObject getTopologyObject();

    /**
     * Observation property which generated the source values. Caution should be given that it may
     * not be the same as the topology object and observation property on which the calculation is
     * being invoked as well.
     * 
     * @return the observationProperty
     */
    TopologyProperty getObservationProperty();

    /**
     * Get the list of ObservedValues for this object/alias to be processed in this invocation of the
     * calculation.
     * 
     * @return the values
     */
    List<ObservedValue> getValues();

}
