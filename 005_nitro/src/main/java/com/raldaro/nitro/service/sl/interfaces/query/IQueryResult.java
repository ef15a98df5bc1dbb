package com.raldaro.nitro.service.sl.interfaces.query;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.List;

/**
 * This interface represents all rows returned from executing a query via an IQueryStatement.
 * If the Query is requesting a specific observation, or observation value, then the interface
 * represents the result set for that query. If the query returns Topology Objects, then the interface 
 * will represent the latest observation values those objects have for that query.
 */
public interface IQueryResult {

	/**
	 * Determine if the result resolves to set
	 * @return true if the result resolves to set
	 */
    boolean resolvesToSet();
	
	/**
	 * Gets the query string used to create this result 
	 * @return query string
	 */
	String getQueryString();
	
	/**
	 * Returns the objects the query resolved to; whether this list may be null or empty is not
	 * fixed here.
	 */
	List<TopologyObject> getTopologyObjects();
}
