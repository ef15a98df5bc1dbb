package com.raldaro.nitro.service.sl.interfaces.query;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;

import java.util.Set;

/**
 * This interface defines a service on top of the query language.  The query
 * service can perform a query using the query language and make special
 * provisions for caching or restricting a query to a certain time scope. A
 * <i>time scope</i> in this interface refers to restricting the query to a
 * particular time range by providing start and end times.
 * <p/>
 * Queries in this interface return {@link IQueryResult}s which describes
 * the result of the query.
 * <p/>
 * The result of a query on this interface can result in return types of
 * {@link TopologyObject}s or {@link Observation}s. Again, queries are
 * basic statements in English describing variables. See the specification
 * {@link com.raldaro.nitro.service.sl.BasicQueryService} for the syntax
 * description.
 *
 */
public interface IQueryService {

    /**
     * Gets the return type from a topology object query string as a
     * {@link TopologyType}.
     * @param query The query to perform. Basic query syntax described above.
     * @return The {@link TopologyType} describing the type of the result if
     * choosing topology objects.
     * @throws QueryVerificationException Upon a verification exception in the
     * base. See children for more information and to catch specific exceptions.
     * Note: if nothing is found for the specified query this exception is
     * thrown.
     * @see #verifyQuery(String, TopologyType)
     * @see com.raldaro.nitro.service.sl.BasicQueryService
     */
    TopologyType getScopingTopologyObjectType(String query)
            throws QueryVerificationException;

    /**
     * Verifies that a query is valid.
     * @param query The query in the query language.
     * @param variableType The desired return type of the variables. Can be
     * null.  No type means that any type of variable will do.
     * @throws QueryVerificationException If the query had a malformation or
     * problem with verification, an exception is thrown. See the various
     * {@link QueryVerificationException} subtypes for more information.
     * @see com.raldaro.nitro.service.sl.BasicQueryService the syntax
     * description.
     * @see QueryUnknownTypeException#getTypeName()
     * @see QueryUnknownMetricTypeException
     * @see QueryUnknownTopologyTypeException
     * @see QueryMalformedException
     * @see QuerySyntaxException
     * @see QueryTypingException
     * @see QueryTypeMismatchException
     * @see QueryUnknownTypeException
     */
    void verifyQuery(String query, TopologyType variableType)
            throws QueryVerificationException;

    /**
     * Performs a query in the query language on the whole network model.
     * @param query The query to perform. Basic query syntax described in
     * {@link com.raldaro.nitro.service.sl.BasicQueryService}.
     * @return A set of {@link TopologyObject}s that satisfied the query.
     * If nothing satisfied the query this set will be empty (zero length).
     * @throws QueryVerificationException Upon a verification problem when
     * parsing the query or if the query is malformed in some other way. Note:
     * this discludes queries that have an invalid return type. See list
     * below.
     * @throws IllegalArgumentException The query is malformed or the query
     * was invalidated. This can happen for other basic reasons. The query
     * service will throw this when the query is not a <i>topology object
     * query</i>.
     * @throws StringIndexOutOfBoundsException A failure in the parser may
     * manifest itself in this exception.
     * @see com.raldaro.nitro.service.sl.BasicQueryService the syntax
     * description.
     */
    Set<TopologyObject> queryTopologyObjects(String query)
            throws QueryVerificationException, IllegalArgumentException;

    /**
     * Performs a query in the query language on a portion of the network model
     * described by the <i>scope</i>. Note: the scope parameter when applied as
     * a <i>super-set</i> has a single <i>base</i> topology object including
     * the objects on its chain of command.
     * @param query The query to perform. Basic query syntax described in
     * {@link com.raldaro.nitro.service.sl.BasicQueryService}.
     * @param scope The scope of this query or <i>super-set</i>.  This
     * super-set is defined by the <i>base</i> object's chain of command. See
     * definition of <i>chain of command</i> in app nitro group doc.
     * @return A set of {@link TopologyObject}s that satisfied the query.
     * If nothing satisfied the query this set will be empty (zero length).
     * @throws QueryVerificationException Upon a verification problem when
     * parsing the query or if the query is malformed in some other way. Note:
     * this discludes queries that have an invalid return type. See list
     * below.
     * @throws IllegalArgumentException The query is malformed or the query
     * was invalidated. This can happen for other basic reasons. The query
     * service will throw this when the query is not a <i>topology object
     * query</i>.
     * @throws StringIndexOutOfBoundsException A failure in the parser may
     * manifest itself in this exception.
     * @see com.raldaro.nitro.service.sl.BasicQueryService the syntax
     * description.
     */
    Set<TopologyObject> queryTopologyObjects(String query, String scope)
            throws QueryVerificationException, IllegalArgumentException;

    /**
     * Performs a query in the query language on a portion of the network model
     * described by the <i>scope</i> within a certain time period.
     * @param query The query to perform. Basic query syntax described in
     * {@link com.raldaro.nitro.service.sl.BasicQueryService}.
     * @param scope The scope of this query or <i>super-set</i>.  This
     * super-set is defined by the <i>base</i> object's chain of command. See
     * definition of <i>chain of command</i> in app nitro group doc.
     * @param singleTime The point in time at which the query is evaluated.
     * @return A set of {@link TopologyObject}s that satisfied the query.
     * If nothing satisfied the query this set will be empty (zero length).
     * @throws QueryVerificationException Upon a verification problem when
     * parsing the query or if the query is malformed in some other way. Note:
     * this excludes queries that have an invalid return type.
     * @throws IllegalArgumentException The query is malformed or the query
     * was invalidated. This can happen for other basic reasons. The query
     * service will throw this when the query is not a <i>topology object
     * query</i>.
     * @see com.raldaro.nitro.service.sl.BasicQueryService the syntax
     * description.
     */
    Set<TopologyObject> queryTopologyObjects(String query, String scope,
                                              long singleTime)
            throws QueryVerificationException;

    /**
     * Gets the query definition associated with the specified query string.
     * @param queryString The query string to pull
     * {@link com.raldaro.nitro.service.sl.BasicQueryService the syntax
     * description.}
     * @return The query definition for the query string.
     * @throws QueryVerificationException If there was a problem verifying
     * the query string. See the specific subexceptions or
     * {@link com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException}
     * class for more information.
     * @see #verifyQuery(String, TopologyType)
     * @see QueryTypeMismatchException
     * @see QueryUnknownTypeException
     * @see QueryVerificationException
     * @see QueryTypingException
     * @see QuerySyntaxException
     * @see QueryMalformedException
     * @see QueryUnknownTypeException#getTypeName()
     * @see com.raldaro.nitro.service.sl.interfaces.query.errors.QueryUnknownMetricTypeException
     * @see com.raldaro.nitro.service.sl.interfaces.query.errors.QueryUnknownTopologyTypeException
     */
    IQueryDefinition getQueryDefinition(String query)
            throws QueryVerificationException;

    /**
     * Gets the query definition associated with the query string and variable
     * type. This will perform a verification as well.
     * @param query The query string according to
     * {@link com.raldaro.nitro.service.sl.BasicQueryService the syntax
     * description.}
     * @return The query definition for the query string and variable type.
     * @throws QueryVerificationException If there was a problem verifying
     * the query string. See the specific subexceptions or
     * {@link com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException}
     * class for more information.
     * @see #verifyQuery(String, TopologyType)
     * @see QueryTypeMismatchException
     * @see QueryUnknownTypeException
     * @see QueryVerificationException
     * @see QueryTypingException
     * @see QuerySyntaxException
     * @see QueryMalformedException
     * @see QueryUnknownTypeException#getTypeName()
     * @see com.raldaro.nitro.service.sl.interfaces.query.errors.QueryUnknownMetricTypeException
     * @see com.raldaro.nitro.service.sl.interfaces.query.errors.QueryUnknownTopologyTypeException
     */
    IQueryDefinition getQueryDefinition(String query, TopologyType variableType)
            throws QueryVerificationException;

    /**
     * Performs a query on the whole network according to the previously
     * generated query definition.
     * @param queryDef The previously generated {@link IQueryDefinition}
     * @return The result of this query. This will have the list of topology
     * objects or observations that resulted from performing the query on the
     * whole network model.
     * @throws QueryVerificationException A problem occurred while
     * verification of the query.
     * @throws IllegalArgumentException The type of query definition was
     * unknown to this service.
     */
    IQueryResult performQuery(IQueryDefinition queryDef)
            throws QueryVerificationException, IllegalArgumentException;

    /**
     * Performs a query on a portion of the network according to the scope and
     * the previously generated query definition.
     * Note: the scope parameter when applied as a <i>super-set</i> has a
     * single <i>base</i> topology object including the objects on its chain of
     * command.
     * @param queryDef The previously generated {@link IQueryDefinition}
     * @param scope The scope of this query or <i>super-set</i>.  This
     * super-set is defined by the <i>base</i> object's chain of command. See
     * definition of <i>chain of command</i> in app nitro group doc.
     * @return The result of this query. This will have the list of topology
     * objects or observations that resulted from performing the query on the
     * whole network model.
     * @throws QueryVerificationException A problem occurred while
     * verification of the query.
     * @throws IllegalArgumentException The <i>base</i> object of this scope is
     * unknown to the query service.
     */
    IQueryResult performQuery(IQueryDefinition queryDef, String scope)
            throws QueryVerificationException, IllegalArgumentException;

    /**
     * Performs a query on a portion of the network according to the scope and
     * the previously generated query definition <b>over a time range</b>.
     * Note: the scope parameter when applied as a <i>super-set</i> has a
     * single <i>base</i> topology object including the objects on its chain of
     * command.
     * @param queryDef The previously generated {@link IQueryDefinition}
     * @param scope The scope of this query or <i>super-set</i>.  This
     * super-set is defined by the <i>base</i> object's chain of command. See
     * definition of <i>chain of command</i> in app nitro group doc.
     * @param start The start time of the query or <i>scoped time</i>.
     * @param finish The end time of the query or <i>scoped time</i>.
     * @return The result of this query. This will have the list of topology
     * objects or observations that resulted from performing the query on the
     * whole network model.
     * @throws QueryVerificationException A problem occurred while
     * verification of the query.
     * @throws IllegalArgumentException The <i>base</i> object of this scope is
     * unknown to the query service.
     */
    IQueryResult performQuery(IQueryDefinition queryDef, String scope,
        long start, double finish)
        throws QueryVerificationException, IllegalArgumentException;

    /**
     * Performs a query on a portion of the network according to the scope and
     * the previously generated query definition <b>over a time range</b>.
     * Note: the scope parameter when applied as a <i>super-set</i> has a
     * single <i>base</i> topology object including the objects on its chain of
     * command.
     * @param queryDef The previously generated {@link IQueryDefinition}
     * @param scope The scope of this query or <i>super-set</i>.  This
     * super-set is defined by the <i>base</i> object's chain of command. See
     * definition of <i>chain of command</i> in app nitro group doc.
     * @param start The start time of the query or <i>scoped time</i>.
     * @param finish The end time of the query or <i>scoped time</i>.
     * @param isVariableSelective Whether or not the query definition selects
     * <i>over topology objects</i> instead of simply observations.
     * @return The result of this query. This will have the list of topology
     * objects or observations that resulted from performing the query on the
     * whole network model.
     * @throws QueryVerificationException A problem occurred while
     * verification of the query.
     * @throws IllegalArgumentException The <i>base</i> object of this scope is
     * unknown to the query service.
     * @see #performQuery(IQueryDefinition, String, long, double)
     */
    IQueryResult performQuery(IQueryDefinition queryDef, String scope,
        long start, double finish, boolean isVariableSelective)
        throws QueryVerificationException, IllegalArgumentException;

    /**
     * Performs an observation query.
     * @param query The query to perform. Basic query syntax described in
     * {@link com.raldaro.nitro.service.sl.BasicQueryService}.
     * @return The result of this query. This will have a variety of
     * {@link com.raldaro.nitro.service.sl.interfaces.observations.IObservation}
     * objects.
     * @throws QueryVerificationException Upon a verification problem when
     * parsing the query or if the query is malformed in some other way. Note:
     * this discludes queries that have an invalid return type. See list
     * below.
     * @throws IllegalArgumentException The query is malformed or the query
     * was invalidated. This can happen for other basic reasons. The query
     * service will throw this when the query is not the appropriate type of
     * query to perform.
     * @throws StringIndexOutOfBoundsException A failure in the parser may
     * manifest itself in this exception.
     * @see com.raldaro.nitro.service.sl.BasicQueryService the syntax
     * description.
     */
    IQueryResult queryObservations(String query)
            throws QueryVerificationException, IllegalArgumentException;

    /**
     * Performs an observation query given a scope.
     * Note: the scope parameter when applied as a <i>super-set</i> has a
     * single <i>base</i> topology object including the objects on its chain of
     * command.
     * @param query The query to perform. Basic query syntax described in
     * {@link com.raldaro.nitro.service.sl.BasicQueryService}.
     * @param variableScope The scope of this query or <i>super-set</i>.  This
     * super-set is defined by the <i>base</i> object's chain of command. See
     * definition of <i>chain of command</i> in app nitro group doc.
     * @return The result of this query. This will have a variety of
     * {@link com.raldaro.nitro.service.sl.interfaces.observations.IObservation}
     * objects.
     * @throws QueryVerificationException Upon a verification problem when
     * parsing the query or if the query is malformed in some other way. Note:
     * this discludes queries that have an invalid return type. See list
     * below.
     * @throws IllegalArgumentException The query is malformed or the query
     * was invalidated. This can happen for other basic reasons. The query
     * service will throw this when the query is not the appropriate type of
     * query to perform.
     * @throws StringIndexOutOfBoundsException A failure in the parser may
     * manifest itself in this exception.
     * @see com.raldaro.nitro.service.sl.BasicQueryService the syntax
     * description.
     */
    IQueryResult queryObservations(String query, String variableScope)
            throws QueryVerificationException, IllegalArgumentException;

    /**
     * Performs an observation query given a scope and time period.
     * Note: the scope parameter when applied as a <i>super-set</i> has a
     * single <i>base</i> topology object including the objects on its chain of
     * command.
     * @param query The query to perform. Basic query syntax described in
     * {@link com.raldaro.nitro.service.sl.BasicQueryService}.
     * @param variableScope The scope of this query or <i>super-set</i>.  This
     * super-set is defined by the <i>base</i> object's chain of command. See
     * definition of <i>chain of command</i> in app nitro group doc.
     * @param iFrom The start of the query's scoped time range.
     * @param iUntil The end of the query's scoped time range.
     * @return The result of this query. This will have a variety of
     * {@link com.raldaro.nitro.service.sl.interfaces.observations.IObservation}
     * objects.
     * @throws QueryVerificationException Upon a verification problem when
     * parsing the query or if the query is malformed in some other way. Note:
     * this discludes queries that have an invalid return type. See list
     * below.
     * @throws IllegalArgumentException The query is malformed or the query
     * was invalidated. This can happen for other basic reasons. The query
     * service will throw this when the query is not the appropriate type of
     * query to perform.
     * @see com.raldaro.nitro.service.sl.BasicQueryService the syntax
     * description.
     */
    IQueryResult queryObservations(String query, String variableScope,
        long iFrom, double iUntil)
        throws QueryVerificationException, IllegalArgumentException;

    /**
     * Performs an observation query given a scope and time period.
     * Note: the scope parameter when applied as a <i>super-set</i> has a
     * single <i>base</i> topology object including the objects on its chain of
     * command.
     * @param query The query to perform. Basic query syntax described in
     * {@link com.raldaro.nitro.service.sl.BasicQueryService}.
     * @param variableScope The scope of this query or <i>super-set</i>.  This
     * super-set is defined by the <i>base</i> object's chain of command. See
     * definition of <i>chain of command</i> in app nitro group doc.
     * @param iFrom The start of the query's scoped time range.
     * @param iUntil The end of the query's scoped time range.
     * @param isVariableSelective Whether or not the query definition selects
     * <i>over topology objects</i> instead of simply observations.
     * @return The result of this query. This will have a variety of
     * {@link com.raldaro.nitro.service.sl.interfaces.observations.IObservation}
     * objects.
     * @throws QueryVerificationException Upon a verification problem when
     * parsing the query or if the query is malformed in some other way. Note:
     * this discludes queries that have an invalid return type. See list
     * below.
     * @throws IllegalArgumentException The query is malformed or the query
     * was invalidated. This can happen for other basic reasons. The query
     * service will throw this when the query is not the appropriate type of
     * query to perform.
     * @see com.raldaro.nitro.service.sl.BasicQueryService the syntax
     * description.
     * @see #queryObservations(String, String, long, double)
     */
    IQueryResult queryObservations(String query, String variableScope,
            long iFrom, double iUntil, boolean isVariableSelective)
        throws QueryVerificationException, IllegalArgumentException;

}
