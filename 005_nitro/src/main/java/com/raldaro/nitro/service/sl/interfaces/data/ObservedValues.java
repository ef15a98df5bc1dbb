package com.raldaro.nitro.service.sl.interfaces.data;

import com.raldaro.nitro.model.canonical.ObservedValue;

import java.util.List;

/**
 * ObservedValues wraps up a contiguous block of observations over time. Typically they are ordered by
 * the time of observation in ascending order.
 *
 */
public interface ObservedValues extends Iterable<ObservedValue> {
    /**
     * Gets the number of observables in this collection.
     * 
     * @return 
     */
    int size();
    
    /**
     * Retrieves the observed value at the specified sequence number.
     * 
     * @param seq
     * @return 
     */
    ObservedValue get(int seq);
    
    /**
     * A list of the observed values.
     * 
     * @return 
     */
    List<ObservedValue> asList();
    
}
