package com.raldaro.nitro.service.data;

import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;

import java.sql.Timestamp;
import java.util.List;

/**
 * Api to retrieve observed values of properties on topology objects.
 * This api is considered to be internal only.
 */
public interface DataAccessor
{

    /**
     * Lower bound of the granularity range: zero asks for unaggregated samples, so any aggregation
     * step must be positive.
     */
    public final static long GRANULARITY_RAW = 0;
    /**
     * Upper bound of the granularity range, a single bucket as wide as a long allows; callers
     * compare against these two ends rather than magic numbers.
     */
    public final static long GRANULARITY_MAX = Long.MAX_VALUE;

    /**
     * Given a TopologyObject, get the current value for a property.
     * @param pTopologyObject 
     * @param pProperty
     * @return ObservedValue for an property on the passed TopologyObject.
     */
    public ObservedValue retrieveLatestValue(TopologyObject pTopologyObject, String pProperty);

    /**
     * Retrieve the values in the specified time range.
     *
     * @param pTopologyObject  topology object whose metric value needs to be retrieved
     * @param pProperty        name of the metric
     * @param pStart           start time
     * @param pEnd             end time
     * @return the values in the range
     */
    public List<ObservedValue> retrieve(TopologyObject pTopologyObject, String pProperty, Timestamp pStart, Timestamp pEnd);

    /**
     * Retrieve an aggregate of the values in the specified time range.
     *
     * @param pTopologyObject  topology object whose metric value needs to be retrieved
     * @param pProperty        name of the metric
     * @param pStart           start time
     * @param pEnd             end time
     * @return the aggregated value
     */
    public ObservedValue retrieveAggregate(TopologyObject pTopologyObject, String pProperty, Timestamp pStart, Timestamp pEnd);

    /**
     * Retrieve the last values of a metric.
     *
     * @param pTopologyObject  topology object whose metric value needs to be retrieved
     * @param pProperty        name of the metric
     * @param pCount           max number of values to return
     * @param pStart           time bound of the search
     * @return the retrieved values
     */
    public List<ObservedValue> retrieveLastNValues(TopologyObject pTopologyObject, String pProperty, int pCount, Timestamp pStart);
    
    /**
     * Retrieve the time of the earliest value.
     *
     * @param pTopologyObject  topology object whose metric value needs to be retrieved
     * @param pProperty        name of the metric
     * @return the earliest time
     */
    public Timestamp retrieveEarliestTime(TopologyObject pTopologyObject, String pProperty);
    /**
     * Same question without a property, so the earliest value across every property of the object
     * is wanted.
     */
    public Timestamp retrieveEarliestTime(TopologyObject pTopologyObject);

}
