package com.raldaro.nitro.service.sl.interfaces.query;

/**
 * This interface represents the definition of a query in the query language.
 * Performing a query in the query language uses
 * {@link com.raldaro.nitro.service.sl.interfaces.query.IQueryService} to produce
 * an definition. This queries definition can then be inspected for properties.
 * See {@link #getQueryString()}, {@link #getObservationName()},
 * {@link #isForTopologyObjects()}, {@link #isForObservedData()}, and
 * {@link #isOverTimePeriod()}.
 */
public interface IQueryDefinition {

    /**
     * Gets the query string associated with this definition.
     * @return The query string.
     */
    String getQueryString();

    /**
     * For queries concerning observations this returns a string representing
     * the name of the observation.
     * @return Observation name if the query concerns observations; otherwise
     * null.
     */
    String getObservationName();

    /**
     * Whether the query will produce {@link TopologyObject}s.  Note that
     * this value if false implies {@link #isForObservedData()} is true.
     * @return Whether or not the query produces {@link TopologyObject}s.
     */
    boolean isForTopologyObjects();

    /**
     * Whether this query produces {@link Observation}s.
     * @return Whether or not the query produces {@link Observation}s.
     */
    boolean isForObservedData();

    /**
     * Whether this query is over a time period. If the query is over a time
     * period this implies {@link #isForObservedData} is true.
     * @return Whether this query is over a time period.
     */
    boolean isOverTimePeriod();
}
