/*
 * Adjusts a value rolling up to an object, or stops it by returning null.
 */
package com.raldaro.nitro.service.monitor;

import com.raldaro.nitro.model.topology.TopologyObject;

public interface ValueAggregationFilter<T> {
    T filter( TopologyObject object, T value );
}
