package com.raldaro.nitro.service.sl.interfaces.query;

import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

/**
 * This class represents a statement used to execute a query. It contains methods to set the context of the query and add parameter values to it.
 */
public interface IQueryStatement {
	
	/**
	 * Sets topology object context of a query. If not set, then the returned query result will contain the context of the query.
	 * @param topologyObjectId topology object ID
	 */
	IQueryStatement setScopingTopologyObjectId(String topologyObjectId);

	/**
	 * Sets the point-in-time context of a query. If this is not set, then the query is evaluated as at the last possible time (i.e. the future)
	 * @param timestampMillis timestamp in milliseconds
	 */
	IQueryStatement setTransactionTimestampMillis(long timestampMillis);
	
	/**
	 * Sets the topology object freshness. This is used to adjust the transaction time and query related to the scoping object 
	 * to account for vTap transmission delays.
	 * @param freshnessFactor value between 0.0 and 1.0
	 */
	IQueryStatement setFreshnessFactor(double freshnessFactor);
	
	/**
	 * Sets to coherent query mode. If set, subsequent query executions return sequential coherent result sets with
	 * respect to query polling interval. While the parameter is entitled "requiresCoherentResults" the system engages
	 * this mode whenever the query has live results.
	 * @param requiresCoherentResults
	 */
	IQueryStatement setRequiresCoherentResults(boolean requiresCoherentResults);
	
	/**
	 * Sets the context of query as a topology object.
	 * @param queryTopologyObject wrap this query so that the result set is of topology objects instead of values.
     * @return query statement
	 */
	IQueryStatement setQueryTopologyObjects(boolean queryTopologyObject);
	
	/**
	 * Sets a parameter for the query.
	 * 
	 * If the query has parameters add them as name,value pairs,
	 * where the name starts with an underscore. For example:
	 *   _SomeExternalId
	 *   _Status
	 *   
	 * The query definition must include date range parameters as following:   
	 * If the query has a one time occurrence range add the following parameters:
	 *   _StartDate
	 *   _StartTime
	 *   _EndDate
	 *   _EndTime
	 *   
	 * If the query has recurrent occurrence range add the following parameters:
	 *   _DayRepeat (every day of the week)
	 *   _WeekdayRepeat (every weekday of the week)
	 *   _WeekDayRepeat (every Sunday, Monday, etc of the week)
	 *   _MonthRepeat(every month)
	 *   _DateRepeat(every day of every month)
	 *   _RepeatStartDate
	 *   _RepeatStartTime
	 *   _RepeatEndDate
	 *   _RepeatEndTime
	 * 
	 * Notes: The client should ensure that time zone representations in
	 * user-specified dates are converted to UTC.
	 *   
	 * @param name the name of a parameter
	 * @param value the value of a parameter
	 */
	IQueryStatement setParam(String name, Object value);
	
	/**
	 * Adds a occurrence date range to a query. 
	 * This utility method is a convenient way of adding the date range parameters to the query statement 
	 * @param occurrenceRange the occurrence time range to add as query parameters 
	 */
	IQueryStatement setSpecificTimeRange(SpecificTimeRange occurrenceRange);
	
	/**
	 *  Enable or disable case sensitivity for the query
	 * @param sensitive boolean indicating if string values in the query are treated case sensitively
	 */
	IQueryStatement setCaseSensitive(boolean sensitive);
	
	
}
