package com.raldaro.nitro.extension.data;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;

/**
 * Context in which a function is being calculated. Represents the topology object and observation
 * property for which the calculation is being performed
 */
public interface CalculationContext
{
    /**
     * The topology object for which calculation is being performed
     * 
     * @return the topologyObject
     */
    TopologyObject getTopologyObject();

    /**
     * The primary observation property for which the calculation is being performed. This may not be
     * the only observation property which is involved in the actual calculation.
     * 
     * @return the observation
     */
    TopologyProperty getObservation();

    /**
     * Start time for which calculation is being performed.
     * 
     * @return the start time
     */
    long getStartTime();

    /**
     * End time for which calculation is being performed.
     * 
     * @return the end time
     */
    long getEndTime();

    /**
     * Type of calculation for which the function is being invoked.
     * 
     * @return the calculation type
     */
    CalculationType getCalculationType();

    /**
     * The number of values required to be returned by the calculation function. An implementer may
     * look this up from the request if such is appropriate for the extension. Otherwise, return a
     * default value. Functions which return multiple values based on raw data points for instance
     * may be UI driven. Such extensions should look up the number of values from the request. The
     * server uses this to help determine number of source data points (and required paging) which
     * must be used for potentially complex calculations which yield more than one result per
     * calculation instance. For example, a calc which returns the single average value may result in
     * no paging, while a moving average calc, where the intervals are based on UI parameters may
     * require paging and a much larger source data request from the server.
     * 
     * @return the number of values requested from the function
     */
    int getNumberOfValues();

    /**
     * Indicates type of calculation in which function is being invoked. See each value for further
     * explanation.
     */
    public enum CalculationType
    {
        /**
         * Raw value calculation being invoked in preparation to return to client. Functions can be
         * more complex in this case. For instance they may perform multiple calcs such as median and
         * std deviation. Where the default server implementation averages values over a time
         * interval, this may return a series of values based on server breaking up the query time
         * into equal time intervals.
         */
        RAW,

        /**
         * Raw value calculation being invoked to aggregate values for a single time interval.
         */
        AGGREGATE,

        /**
         * Raw value calculation being invoked -- this calculation should return the most latest data
         * values
         */
        LAST_N
    }
}
