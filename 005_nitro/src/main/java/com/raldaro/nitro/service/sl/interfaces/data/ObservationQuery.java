package com.raldaro.nitro.service.sl.interfaces.data;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.Set;

/**
 * Provides for a query of observations over a period of time...
 *
 */
public interface ObservationQuery {

    /**
     * Indicates the requested type of datapoints.
     */
    public enum RetrievalType {
        /**
         * RAW is the default retrieval type; granularity in milliseconds applies only to types
         * that support it, and 0 is assumed when unset.
         */
        RAW,  // return a set of points based on time range.
        AGGREGATE,  // return the points aggregated together in one point.
        /**
         * No inline note here; by its name it combines the aggregate point with the last point,
         * which the result exposes through getAggregateValue and getLastValue.
         */
        AGGREGATE_AND_LAST,
        /**
         * Uses getNumberOfValues, default 1; for other retrieval types that count has undefined
         * behavior, so set it only for LAST_N queries.
         */
        LAST_N // return the last 'N' points.
    }

    /**
     * Gets the start time to perform the query.
     *
     * @return
     */
    long getStartTime();

    /**
     * Sets the start time to perform the query.
     *
     * @param startTime
     * @return
     */
    ObservationQuery setStartTime(long startTime);

    /**
     * Gets the end time for the query.
     *
     * @return
     */
    long getEndTime();

    /**
     * Sets the end time for the query.
     *
     * @param endTime
     * @return
     */
    ObservationQuery setEndTime(long endTime);

    /**
     * Indicates the retrieval type for the query execute. Default is.
     * RetrievalType.RAW
     *
     * @return
     */
    RetrievalType getRetrievalType();

    /**
     * Sets the retrieval type for the query execution. Default is
     * RetrievalType.RAW
     *
     * @param type
     * @return
     */
    ObservationQuery setRetrievalType(RetrievalType type);

    /**
     * Gets granularity for retrieval types that support it. In milliseconds. 0
     * assumed.
     *
     * @return
     */
    long getGranularity();

    /**
     * Sets granularity for retrieval types that support it. In milliseconds.
     *
     * @param granularity
     * @return
     */
    ObservationQuery setGranularity(long granularity);

    /**
     * Indicates the number of records to return. Can be used with
     * RetrievalType.LAST_N. Default is 1. Behavior of other retrieval types
     * undefined.
     *
     * @return
     */
    int getNumberOfValues();

    /**
     * Sets the number of values to return default is 1.
     *
     * @param numberOfValues
     * @return
     */
    ObservationQuery setNumberOfValues(int numberOfValues);

    /**
     * Adds a property of a topology object to observe.
     *
     * @param to
     * @param propertyName
     * @return
     */
    ObservationQuery include(TopologyObject to, String propertyName);

    /**
     * Adds a set of property objects to observe.
     *
     * @param objects
     * @param propertyName
     * @return
     */
    ObservationQuery include(Set<TopologyObject> objects, String propertyName);
}
