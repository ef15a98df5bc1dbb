package com.raldaro.nitro.service.sl.interfaces.query;

import java.util.List;

/**
 * This interface represents all rows returned from executing a query via an IQueryStatement.
 * If the Query is requesting a specific observation, or observation value, then the interface
 * represents the result set for that query. If the query returns Topology Objects, then the interface 
 * will represent the latest observation values those objects have for that query.
 */
public interface IObservedDataQueryResult extends IQueryResult {

	/**
	 * Retrieve all values for a given Topology Object
	 * @param object - the topology object to list observations for
	 * @return the observation values for the given object; if the query returns a single topology object the value is the latest values for all topology objects in the result.
	 */
	public List values(Object object);
	
	/**
	 * Determine if the query has a time period
	 * @return true if the query is over a time period
	 */
	public boolean isOverTimePeriod();
	
	/**
	 * Returns the observed data name of the result if there is only one. 
	 * @return null if there is more than one property name, otherwise the single property name
	 */
	public String getObservedDataName();
}
