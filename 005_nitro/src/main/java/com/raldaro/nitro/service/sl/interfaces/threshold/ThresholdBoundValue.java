package com.raldaro.nitro.service.sl.interfaces.threshold;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.registry.DateRangedValue;

import java.util.List;

/**
 * Contains the value set for a threshold bound.
 *
 * <p>There are currently three different places in which to find a threshold bound's value:</p>
 * <ol>
 * <li>Constant Bound: the set value will be returned.</li>
 * <li>Registry Variable Bound: the value held by that variable will be returned (with a timestamp of when that value was found).</li>
 * <li>Metric Bound: a list of values will be returned.</li>
 * </ol>
 */
public interface ThresholdBoundValue {

    /**
     * Gets the owner of the bound
     */
    public TopologyObject getState();

    /**
     * Holds one value for constant and registry bounds, and a list across the time range for
     * metric bounds.
     */
    public List<DateRangedValue> getValues();

}
