package com.raldaro.nitro.service.query;

import com.raldaro.nitro.extension.query.QueryResultListener;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryDefinition;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;

import java.util.Map;
import java.util.Set;

/**
 * This interface defines an MBean facet for all nitrogen query services.
 * Applications are encouraged to utilize these APIs for locating the
 * NitrogenQueryService component and interfacing against it.
 */
public interface QueryServiceMBean extends AbstractNitrogenServiceMBean {
    
    
    
    /**
     * Returns the cache that is used to store observations
     */
    public ThreadLocal<Map<ObservationKey, Observation>> getObservationCache();
    
    
	/**
	 * Creates metrics for the serviceability monitoring mechanism.
	 * It will be called periodically to generate serviceability metric events.
	 */
    void prepareServiceabilityMetrics();
    
	
	/**
	 * Retrieve the SLQ definition object for the named query.
	 *
	 * @param queryName the name of the query
	 * @param typeHint the topology type hint
	 * @return the definition object
	 * @throws QueryVerificationException if the definition cannot be parsed
	 */
	IQueryDefinition getQueryDefinition(String queryName, TopologyType typeHint) throws QueryVerificationException;

	/**
	 * Gets the TopologyObjectType that the query is scoped by.
	 *
	 * @param queryString the SQL query string
	 * @return the scoping topology object type
	 * @throws QueryVerificationException if the scoping TopologyObjectType cannot be verified
	 */
	TopologyType getScopingTopologyObjectType(String queryString)
	    throws QueryVerificationException;

	/**
	 * Verifies the structure of the query passed in. The method will verify correct syntax and
	 * valid types in the property list. An exception will be thrown if the query is not valid.
	 * <P><b>Note</b> that queries that are valid may still result in "recoverable" execution errors
	 * -- for example some of the properties from the returned class in the query may
	 * not exist at the particular instance, etc. Such an exception will only be reported at execution time.</p>
	 * 
	 * @param queryString the query string to check
	 * @throws QueryVerificationException if the query is not valid
	 */
    void verifyQuery(String queryString) throws QueryVerificationException;

    /**
	 * Queries for a set of TopologyObjects in all the observations.
	 * 
	 * @param queryString the SQL query for the objects
	 * @return the set of TopologyObjects
	 * @throws IllegalArgumentException if the query statement is malformed or improperly scoped
	 * @throws QueryException if the query cannot be run
	 */
    Set<TopologyObject> queryTopologyObjects(String queryString)
	    throws IllegalArgumentException, QueryException;

    /**
     * Gets all the TopologyObjects from query, filtering the objects that
     * are not within the scope passed in. Scope must be a valid TopologObjectID
     * @param queryString the SQL query for the objects
     * @param scope scope
     * @return the filtered objects
     * @throws IllegalArgumentException IllegalArgumentException
     * @throws QueryException QueryException
     */
    Set<TopologyObject> queryTopologyObjects(String queryString, String scope)
            throws IllegalArgumentException, QueryException;

    /**
     * Gets all the TopologyObjects from query, filtering the objects that
     * are not within the scope passed in. Scope is a TopologObjectID with wildcards.
     * 
     * @param queryString the SQL query for the objects
     * @param scope scope
     * @param shouldCachenot caching flag
     *
     * @return the filtered objects
     * @throws IllegalArgumentException IllegalArgumentException
     * @throws QueryException QueryException
     */
    Set<TopologyObject> queryTopologyObjects(String queryString, String scope, boolean shouldCachenot)
            throws IllegalArgumentException, QueryException;

    /**
     * Adds a listener for query results. Any time a query is running, the results of all the rows will
     * be forwarded to the result listeners
     * @param listener listener
     * @throws QueryException QueryException
     */
    void addQueryResultSubscriber(QueryResultListener listener)
            throws QueryException;

    /**
     * Removes a QueryResultListener
     * @param listener listener
     */
    void removeQueryResultSubscriber(QueryResultListener listener);

    /**
     * Creates an IQueryStatement using the queryString with all the necessary internal structures set up
     * @param queryString query string
     * @return IQueryStatement
     */
    IQueryStatement createStatement(String queryString);
    
    /**
     * Create an IQueryStatement using the QueryDefinition with all necessary internal structures set up
     *
     * @param definition to be executed by the query engine
     * @return newly created or empty <code>IQueryStatement</code>
     */
    IQueryStatement createStatement(final IQueryDefinition definition);

    /**
     * Executes an IQueryStatement
     * @param stmt stmt
     * @return returns an IQueryResult with the result set
     * @throws QueryException QueryException
     */
    IQueryResult executeStatement(IQueryStatement stmt)
            throws QueryException;
    
    /**
     * Returns the total number of queries run in nitrogen
     * @return the total number of queries run
     */
    long getTotalQueryCount();

    /**
     * Returns the total number of queries running in nitrogen
     * @return Total number of queries running in nitrogen
     */
    long getInvocationCount();

    /**
     * Returns the total invocation time
     * @return the total invocation time
     */
    long getInvocationTime();

    /**
     * Returns the average invocation time across queries run by this service.
     */
    long getAvgInvocationTime();

    /**
     * Returns the largest per-query average invocation time seen among the queries tracked.
     */
    long getMaxQueryAvgInvocationTime();

    /**
     * Returns the longest time taken by any single query invocation.
     */
    long getMaxSingleInvocationTime();
}
