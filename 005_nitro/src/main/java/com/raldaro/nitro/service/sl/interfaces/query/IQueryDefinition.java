package com.raldaro.nitro.service.sl.interfaces.query;

import com.raldaro.nitro.model.topology.TopologyType;

/**
 * This class represents a parsed query that can be passed to other api to perform various actions, like creating a query statement, 
 * performing a query, or performing a query against a specific topology object.
 */
public interface IQueryDefinition {
	
	/**
	 * Gets the query string used to create this IQueryDefinition 
	 * @return query string
	 */
	String getQueryString();
	
	/**
	 * Gets the observation name you are querying for
	 * @return observation name, null if we are querying for topology objects
	 */
	String getObservationName();

	/**
	 * Determines if the query is selecting topology objects
	 * @return true if the query selects topology objects
	 */
	boolean isForTopologyObjects();
	
	/**
	 * Determine if the query is for observations
	 * @return true if the query is for observed data
	 */
	boolean isForObservedData();
	
	/**
	 * Gets the topology query part of a complex query
	 * @return a topology query part of a complex query, or null if this is a simple query
	 */
	String getTopologyQuery();
	
	/**
	 * Gets the safe current time period for observation subqueries.
	 * 
	 * When querying observation values over the current time period this value gives the safe period of time that you can query over
	 * 
	 * @return safe current time period, a time value to subtract from the current time for this safe window
	 */
	long getSafeTimePeriod();
	
	/**
	 * Gets the topology type this query resolves to.  This is the shape of the 
	 * top level topology objects in the model that this query resolves to.  The 
	 * top level returned objects may be a set or path of topology objects, but 
	 * the elements in the set must all have the same topology type.  This method 
	 * will return the type of those objects. If the query the result does not 
	 * formally resolve to a single topology type, because the query involves 
	 * invocation of domain-specific functions of indeterminate type,
	 * <code>TopologyType.ANY</code> is returned.
	 */
    TopologyType getResolvedTopologyType();

    /**
     * Returns whether the result is formal a set.  Not true for single topology
     * objects, or some domain-specific functions, even if at run-time they
     * all evaluate to sets, but erroneously could evaluate to a single object.
     * @return True if the result formally resolves to a set.
     */
    @Deprecated
    boolean resolvesToTopologyObjectSet();
    
}
