package com.raldaro.nitro.extension.data;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;

/**
 * A rule for aggregating data for a given <code>TopologyType</code> property. An
 * <code>AggregationAlgorithm</code> class must have a no-args public constructor so that it can be
 * loaded by a data handler.
 */
public interface AggregationAlgorithm 
{
	/**
	 * Name of the aggregation algorithm. Must be unique.
	 * 
	 * @return Name. Never null, never empty.
	 */
	String getName();

    /**
     * Determines whether this algorithm can be used for the given observation.
     * This method should not throw an exception.
     * 
     * @return true iff this algorithm can be used for the given observation.
     */
    boolean isObservationSupported(TopologyProperty observation);

    /**
     * Creates an {@code AggregationProcessor} for observation history for calculating aggregated values.
     * 
     * @param topoObj non-null topology object for which aggregation will be performed
     * @param observationType - non-null topology type of observations for which aggregation will be performed
     * @return non-null aggregator.
     */
    AggregationProcessor createProcessor(TopologyObject topoObj, TopologyProperty observationType);
}
