package com.raldaro.nitro.service.sl.interfaces.query;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;

import java.util.Set;

/**
 * This interface represents a service that performs information retrieval. 
 * This subsystem is designed to abstract information retrieval from the rest of the system.
 * The service returns subscriptions to information that is managed by the system.<br>
 * <br>
 * There are three major styles of interacting with the query interface:
 * <ul>
 * <li>Direct execution of a query.
 * <li>Creation and then execution of a query.
 * <li>Creation, application to an object or environment, and then execution returning live data on the environment.
 * </ul>
 *  
 */
public interface IQueryService {
	
	/**
	 * Returns the Resolved Topology Type of the query.
	 * The method verifies the query. If the query is malformed or fails verification then a QueryVerificationException
	 * is thrown.
	 * 
	 * WARNING: There are edge conditions when this function will return ANY when we cannot resolve a type.
	 * However, if this is called with null and the query was using scoping, host_machine.process_queue for example,
	 * this function will resolve this query to ANY. It cannot detect that it is invalid. The previousScopingObject or a null 
	 * duplicates which key object in the query is scoping. Therefore we cannot understand without guessing the type of this
	 * query without a previous scope. This is why previousScopingObject needs to be supplied where possible.
	 * 
	 * @param query the query to match
	 * @return the resolved topology type of the query
	 * @throws QueryVerificationException if query is not valid or we cannot verify it
	 */
    TopologyType getScopingTopologyObjectType(String query) throws QueryVerificationException;
        
    /**
     * Throw a QueryVerificationException if the query doesn't pass verification. 
     * Normally, this does nothing.
     * 
     * @param query The query to be validated.
     * @param scopingType The optional type to be used for relative context.
     * @throws QueryVerificationException Thrown if query is not verified successfully.
     */
    void verifyQuery(String query, TopologyType scopingType) throws QueryVerificationException; 
    
    
	/**
	 * Query for topology object, this is meant to help get objects before you can create an observation query
	 * that requires you to pass in a scoping topology object.  Lets us reference objects by object type alone.
	 * 
	 * @param query a string representing a topology object query
	 * @return a set of topology objects that the query evaluates to.
     * @throws QueryVerificationException  - thrown to indicate that the query was improperly formed or does not have sufficient context to resolve
	 * @throws IllegalArgumentException - thrown to indicate that the query was improperly formed or does not have sufficient context to resolve
	 */
	Set<TopologyObject> queryTopologyObjects(String query) throws QueryVerificationException, IllegalArgumentException;
    
	/**
     * Query for topology object, this is meant to help get objects before you can create an observation query
     * that requires you to pass in a scoping topology object.  Lets us reference objects by object type alone.
     * 
     * @param query a string representing a topology object query
     * @param scopingTopologyObjectId Optional. Used to provide a topology context for the supplied query, can be null. 
     * @return a set of topology objects that the query evaluates to.
     * @throws QueryVerificationException  - thrown to indicate that the query was improperly formed or does not have sufficient context to resolve
     * @throws IllegalArgumentException - thrown to indicate that the query was improperly formed or does not have sufficient context to resolve
     */
	Set<TopologyObject> queryTopologyObjects(String query, String scopingTopologyObjectId) throws QueryVerificationException, IllegalArgumentException;
	
    /**
     * (Advanced) Performs a query against the current state of the system and returns a set of resolved topology objects that the query represents.
     * @param query topology object query to be executed 
     * @param scopingTopologyObjectId Optional. An object to use to scope this query, such that result sets and auto-scoping can be referred to in a query. Can be null.
     * @param transactionTimestampMillis The transaction time between when we should execute this query
     * @return List of topology objects that the query returns, this is the objects in the current model.
     * @throws QueryVerificationException  thrown to indicate that the query was improperly formed or does not have sufficient context to resolve
     */
	Set<TopologyObject> queryTopologyObjects(String query, String scopingTopologyObjectId, long transactionTimestampMillis) throws QueryVerificationException;
    
	/**
	 * Retrieves a previously prepared query definition for a query.  The query must be resolvable without scoping, which can be relative
	 * within the model specified in the query.  Because the query is not scoped, this will not necessarily be an error--many queries can
	 * be evaluated without scoping, even those for observations, with the exception of relative or own time period filters.  Queries
	 * that cannot be resolved without scoping will result in a thrown exception.
	 * 
	 * This method performs the query verification function for both topology object queries and observation queries.  The query definition
	 * returned by this method may be used in subsequent calls to performQuery() without needing to be re-verified.
	 * 
	 * @param query a string representing a query
	 * @return a parsed unscoped query definition to pass to future calls to performQuery()
	 * @throws QueryVerificationException if the query cannot be resolved without a scoping topology object or is otherwise malformed
	 */
	IQueryDefinition getQueryDefinition(String query) throws QueryVerificationException;
	
	/**
     * (Advanced) Retrieves a previously prepared query definition for a query.  The query must be resolvable against the specified scoping topology type.
     * 
     * This method will verify the query.  The query definition
     * returned by this method may be used in subsequent calls to performQuery() without needing to be re-verified.
     * 
     * @param query a string representing a query
     * @param scopingType an optional topology type that resolves the query, possibly because the query is relative to it 
     * @return a parsed query definition to pass to future calls to performQuery()
     * @throws QueryVerificationException if the query cannot be resolved or is otherwise malformed
     */
    IQueryDefinition getQueryDefinition(String query, TopologyType scopingType) throws QueryVerificationException;
    
    /**
     * Executes a query using the most recent state of the system.
     * @param queryDefinition The previously created query definition
     * @return The IQueryResult containing either resolved topology objects or a live data subscription.
     * @throws QueryVerificationException Thrown to indicate that the query is improperly formed 
     */
    IQueryResult performQuery(IQueryDefinition queryDefinition) throws QueryVerificationException, IllegalArgumentException;
    
    /**
     * (Advanced) Executes a query, returning a set of known objects that the query matches.  
     * 
     * Please note that if an observation-based query that is not ancestor to the scoping object 
     * without an absolute time specified, this may have a performance impact.  This method should
     * not be used casually, but typically in the context of a push-notification scenario, where
     * a client has already subscribed to a particular set via the scoping object, and therefore
     * implicitly includes all descendants.
     * 
     * @param queryDefinition The previously created query definition
     * @param scopingTopologyObjectId Optional. An object to use to scope this query, such that result sets and auto-scoping can be referred to in a query. Can be null.
     * @return The IQueryResult containing either resolved topology objects or a live data subscription.
     * @throws QueryVerificationException Thrown to indicate that the query is improperly formed or does not have sufficient context to resolve.
     * @throws IllegalArgumentException Thrown if the query cannot return topology objects or otherwise evaluates to a scalar result.
     */
    IQueryResult performQuery(IQueryDefinition queryDefinition, String scopingTopologyObjectId) throws QueryVerificationException, IllegalArgumentException;
    
	/**
     * (Advanced) Executes a query, returning a set of known objects that the query matches but at the specified point in time if the query is relative (i.e, uses a current, "since", or range time predicate).  
     * 
     * If the query is scoped, the scoping object is used to scope the query to a point in the graph. 
     * If the query is unscoped it's over the entire graph at the specified point in time.
     * 
     * The freshness value is a factor used to identify how out of date the scoping topology object may
     * be, to allow for asynchronous system transmission delays.  If the Console doesn't provide
     * this information by specifying the freshness, the value of 0.0 may be used for an indeterminant
     * scoping object freshness.  A freshness of 0.0 should only be specified if no time range is
     * specified in the query.  
     * 
     * @param queryDefinition The previously created query definition
     * @param scopingTopologyObjectId Optional. An object to use to scope this query, such that result sets and auto-scoping can be referred to in a query. Can be null.
     * @param transactionTimestampMillis The transaction time between when we should execute this query
     * @param scopingObjectFreshnessFactor The freshness of the scoping object, used to resolve the query.  Used to identify
     * how much the rendering parent might be out of date, respective to the query time.
     * @return The IQueryResult containing either resolved topology objects or a live data subscription.
     * @throws QueryVerificationException Thrown to indicate that the query is improperly formed or does not have sufficient context to resolve.
     * @throws IllegalArgumentException Thrown if the query cannot return topology objects or otherwise evaluates to a scalar result.
     */
	IQueryResult performQuery(IQueryDefinition queryDefinition, String scopingTopologyObjectId, long transactionTimestampMillis, double scopingObjectFreshnessFactor) 
	throws QueryVerificationException, IllegalArgumentException;
	
	/**
     * (Advanced) Executes a query, returning a set of known objects that the query matches but at the specified point in time if the query is relative (i.e, uses a current, "since", or range time predicate).  
     * 
     * If the query is scoped, the scoping object is used to scope the query to a point in the graph. 
     * If the query is unscoped it's over the entire graph at the specified point in time.
     * 
     * The freshness value is a factor used to identify how out of date the scoping topology object may
     * be, to allow for asynchronous system transmission delays.  If the Console doesn't provide
     * this information by specifying the freshness, the value of 0.0 may be used for an indeterminant
     * scoping object freshness.  A freshness of 0.0 should only be specified if no time range is
     * specified in the query.  
     * 
     * @param queryDefinition The previously created query definition
     * @param scopingTopologyObjectId Optional. An object to use to scope this query, such that result sets and auto-scoping can be referred to in a query. Can be null.
     * @param transactionTimestampMillis The transaction time between when we should execute this query
     * @param scopingObjectFreshnessFactor The freshness of the scoping object, used to resolve the query.  Used to identify
     * how much the rendering parent might be out of date, respective to the query time.
     * @param coherentResults Requests coherent result sets, when available, by serializing polling queries.
     * @return The IQueryResult containing either resolved topology objects or a live data subscription.
     * @throws QueryVerificationException Thrown to indicate that the query is improperly formed or does not have sufficient context to resolve.
     * @throws IllegalArgumentException Thrown if the query cannot return topology objects or otherwise evaluates to a scalar result.
     */
	IQueryResult performQuery(IQueryDefinition queryDefinition, String scopingTopologyObjectId, long transactionTimestampMillis, double scopingObjectFreshnessFactor, boolean coherentResults) 
	throws QueryVerificationException, IllegalArgumentException;


    /**
     * Executes a query using the most recent state of the system.
     * @param query The query to be executed.
     * @return The IQueryResult containing either resolved topology objects or a live data subscription.
     * @throws QueryVerificationException Thrown to indicate that the query is improperly formed 
     */
    IQueryResult queryObservations(String query) throws QueryVerificationException, IllegalArgumentException;
	
    /**
     * Executes a query using the most recent state of the system.
     * @param query The query to be executed.
     * @param scopingTopologyObjectId The optional object to be used for relative context.
     * @return The IQueryResult containing either resolved topology objects or a live data subscription.
     * @throws QueryVerificationException Thrown to indicate that the query is improperly formed 
     * @throws IllegalArgumentException Thrown if the query cannot return topology objects or otherwise evaluates to a scalar result.
	 */
	IQueryResult queryObservations(String query, String scopingTopologyObjectId) throws QueryVerificationException, IllegalArgumentException;
	
	/**
     * Executes a query where the query is unscoped at the specified point in time if the query is relative (i.e, uses a current, "since", or range time predicate).  
     * 
     * If the query is scoped, the scoping object is used to scope the query to a point in the graph. 
     * If the query is unscoped it's over the entire graph at the specified point in time.
     * 
     * The freshness value is a factor used to identify how out of date the scoping topology object may
     * be, to allow for asynchronous system transmission delays.  If the Console doesn't provide
     * this information by specifying the freshness, the value of 0.0 may be used for an indeterminant
     * scoping object freshness.  A freshness of 0.0 should only be specified if no time range is
     * specified in the query.
     * 
     * @param query The query to be executed
     * @param scopingTopologyObjectId Optional. An object to use to scope this query, such that result sets and auto-scoping can be referred to in a query. Can be null.
     * @param transactionTimestampMillis The transaction time between when we should execute this query
     * @param scopingObjectFreshnessFactor The freshness of the scoping object, used to resolve the query.  Used to identify
     * how much the rendering parent might be out of date, respective to the query time.
     * @return The IQueryResult containing either resolved topology objects or a live data subscription.
     * @throws QueryVerificationException Thrown to indicate that the query is improperly formed or does not have sufficient context to resolve.
     * @throws IllegalArgumentException Thrown if the query cannot return topology objects or otherwise evaluates to a scalar result.
     */
	IQueryResult queryObservations(String query, String scopingTopologyObjectId, long transactionTimestampMillis, double scopingObjectFreshnessFactor)
	throws QueryVerificationException, IllegalArgumentException;

	/**
     * Executes a query where the query is unscoped at the specified point in time if the query is relative (i.e, uses a current, "since", or range time predicate).  
     * 
     * If the query is scoped, the scoping object is used to scope the query to a point in the graph. 
     * If the query is unscoped it's over the entire graph at the specified point in time.
     * 
     * The freshness value is a factor used to identify how out of date the scoping topology object may
     * be, to allow for asynchronous system transmission delays.  If the Console doesn't provide
     * this information by specifying the freshness, the value of 0.0 may be used for an indeterminant
     * scoping object freshness.  A freshness of 0.0 should only be specified if no time range is
     * specified in the query.
     * 
     * @param query The query to be executed
     * @param scopingTopologyObjectId Optional. An object to use to scope this query, such that result sets and auto-scoping can be referred to in a query. Can be null.
     * @param transactionTimestampMillis The transaction time between when we should execute this query
     * @param scopingObjectFreshnessFactor The freshness of the scoping object, used to resolve the query.  Used to identify
     * how much the rendering parent might be out of date, respective to the query time.
     * @param coherentResults Requests coherent result sets, when available, by serializing polling queries.
     * @return The IQueryResult containing either resolved topology objects or a live data subscription.
     * @throws QueryVerificationException Thrown to indicate that the query is improperly formed or does not have sufficient context to resolve.
     * @throws IllegalArgumentException Thrown if the query cannot return topology objects or otherwise evaluates to a scalar result.
     */
	IQueryResult queryObservations(String query, String scopingTopologyObjectId, long transactionTimestampMillis, double scopingObjectFreshnessFactor, boolean coherentResults)
	throws QueryVerificationException, IllegalArgumentException;

	
	
	
	/**
	 * Creates an IQueryStatement object from an IQueryDefinition. 
     * @param queryDefinition The previously created query definition
	 * @return The IQueryStatement object representing the query
	 */
	IQueryStatement createStatement(IQueryDefinition queryDefinition);
	
	/**
	 * Creates an IQueryStatement object from a query string. 
     * @param queryString The raw string query.
	 * @return The IQueryStatement object representing the query
	 */
	IQueryStatement createStatement(String queryString);

	/**
	 * Perform a query against the current state of the system.
	 * @param queryStatement Contains the previously created query.
	 * @return The IQueryResult. This object may be polled by the client
	 * @throws QueryException Thrown to indicate that the query is improperly formed 
	 */
	IQueryResult executeStatement(IQueryStatement queryStatement) throws QueryException;
		
}
