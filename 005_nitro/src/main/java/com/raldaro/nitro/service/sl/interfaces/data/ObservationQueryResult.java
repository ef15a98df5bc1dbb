package com.raldaro.nitro.service.sl.interfaces.data;

import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;

/**
 * 
 * This interface provides access to the results the query.
 *
 */
public interface ObservationQueryResult {
    /**
     * Gets a set of values for this result. If the result was an aggregated or last, then only one reading is returned.
     * @param to
     * @param propertyName
     * @return 
     */
    ObservedValues getValues(TopologyObject to, String propertyName);
    
    
    /**
     * Returns the discreet aggregated. Same as getValues with a DistilledValue being the only element.
     * @param to
     * @param propertyName
     * @return 
     */
    ObservedValue getAggregateValue(TopologyObject to, String propertyName);
    
    /**
     * Returns the last point found for the given entry.
     * @param to
     * @param propertyName
     * @return 
     */
    ObservedValue getLastValue(TopologyObject to, String propertyName);
    
    /**
     * Returns the last n readings requested by the query.
     * @param to
     * @param propertyName
     * @return 
     */
    ObservedValues getLastNValues(TopologyObject to, String propertyName);
}
