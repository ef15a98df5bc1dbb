/*
 * Exposes the internal query service through IQueryService. Each query method passes its arguments
 * to the injected QueryServiceMBean and returns that service's result, first casting any
 * IQueryDefinition to QueryDefinition. Statements are built here as QueryStatementImpl objects
 * without touching the internal service. executeStatement later turns each statement into one
 * internal call, choosing a topology-object, definition or observation query from the statement's
 * settings. The only state is the injected service reference, which every call reads again and
 * which no lock guards.
 */
package com.raldaro.nitro.service.sl.impl.query;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.QueryDefinition;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryDefinition;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;

import java.util.Set;

/**
 * Thin adapter from IQueryService onto the internal query service; every query method delegates
 * unchanged, so behaviour, nulls and exceptions come from that service, and a statement runs as the
 * matching query of that service (see executeStatement). Until setQueryService is
 * called with a non-null value, every query method throws NullPointerException.
 */
public class QueryServiceBean implements IQueryService {
    /**
     * Reference to internal query service.
     */
    private QueryServiceMBean mQueryService;

    /**
     *
     * @return internal query service
     */

    public QueryServiceMBean getQueryService() {
        return mQueryService;
    }

    /**
     * Set internal query service.
     *
     * @param queryService
     *            Internal query service. Can be <code>null</code>.
     */
    public void setQueryService(QueryServiceMBean queryService) {
        // Replacing the reference takes effect for every later call, including calls that execute
        // statements created before the change, because statements do not hold the service.
        mQueryService = queryService;
    }

    /**
     * {@inheritDoc}
     */
    public TopologyType getScopingTopologyObjectType(
            String scopingTopologyObjectQueryText)
            throws QueryVerificationException {
        // QueryVerificationException from the internal service reaches the caller unchanged;
        // nothing is caught or translated in this class except in executeStatement.
        return mQueryService
                .getScopingTopologyObjectType(scopingTopologyObjectQueryText);
    }

    /**
     * {@inheritDoc}
     */
    public Set<TopologyObject> queryTopologyObjects(String topologyQuery,
                                                    String scopingTopologyObjectId, long currentTimeInMillis)
            throws QueryVerificationException {
        // The time argument is passed on as given. Unlike executeStatement, this method never
        // substitutes the current clock for it.
        return mQueryService.queryTopologyObjects(topologyQuery,
                scopingTopologyObjectId, currentTimeInMillis);
    }

    /**
     * {@inheritDoc}
     */
    public Set<TopologyObject> queryTopologyObjects(String topologyQuery,
                                                    String scopingTopologyObjectId) throws QueryVerificationException,
            IllegalArgumentException {
        // The two-argument form leaves the choice of query time to the internal service.
        return mQueryService.queryTopologyObjects(topologyQuery,
                scopingTopologyObjectId);
    }

    /**
     * {@inheritDoc}
     */
    public Set<TopologyObject> queryTopologyObjects(String topologyQuery)
            throws QueryVerificationException, IllegalArgumentException {
        return mQueryService.queryTopologyObjects(topologyQuery);
    }

    /**
     * {@inheritDoc}
     */
    public void verifyQuery(String queryText,
                            TopologyType scopingTopologyObjectType)
            throws QueryVerificationException {
        // Verification has no result. Success means the call returns, and failure is reported only
        // through QueryVerificationException.
        mQueryService.verifyQuery(queryText, scopingTopologyObjectType);
    }

    /**
     * {@inheritDoc}
     */
    public IQueryDefinition getQueryDefinition(String queryText)
            throws QueryVerificationException {
        // The definition returned here is the object the performQuery overloads cast back to
        // QueryDefinition, so it is the intended input for them and for createStatement.
        return mQueryService.getQueryDefinition(queryText);
    }

    /**
     * {@inheritDoc}
     */
    public IQueryDefinition getQueryDefinition(String queryText,
                                               TopologyType scopingTopologyObjectType)
            throws QueryVerificationException {
        return mQueryService.getQueryDefinition(queryText,
                scopingTopologyObjectType);
    }

    /**
     * {@inheritDoc}
     */
    public IQueryResult performQuery(IQueryDefinition queryDefinition)
            throws QueryVerificationException, IllegalArgumentException {
        // The cast requires a QueryDefinition, such as one returned by getQueryDefinition. Any
        // other IQueryDefinition implementation fails with ClassCastException before the internal
        // service is reached.
        return mQueryService
                .performQuery((QueryDefinition) queryDefinition);
    }

    /**
     * {@inheritDoc}
     */
    public IQueryResult performQuery(IQueryDefinition queryDefinition,
                                     String scopingObjectId) throws QueryVerificationException,
            IllegalArgumentException {
        return mQueryService.performQuery(
                (QueryDefinition) queryDefinition, scopingObjectId);
    }

    /**
     * {@inheritDoc}
     */
    public IQueryResult performQuery(IQueryDefinition queryDefinition,
                                     String scopingObjectId, long now, double freshnessFactor)
            throws QueryVerificationException, IllegalArgumentException {
        // Both now and freshnessFactor are forwarded unchanged. No default time or factor is
        // applied in this class.
        return mQueryService.performQuery(
                (QueryDefinition) queryDefinition, scopingObjectId, now,
                freshnessFactor);
    }

    /**
     * {@inheritDoc}
     */
    public IQueryResult performQuery(IQueryDefinition queryDefinition,
                                     String scopingObjectId, long now, double freshnessFactor,
                                     boolean requiresCoherentResults) throws QueryVerificationException,
            IllegalArgumentException {
        // requiresCoherentResults is simply forwarded. How it changes the result is decided by the
        // internal service.
        return mQueryService.performQuery(
                (QueryDefinition) queryDefinition, scopingObjectId, now,
                freshnessFactor, requiresCoherentResults);
    }

    /**
     * {@inheritDoc}
     */
    public IQueryResult queryObservations(String queryText)
            throws QueryVerificationException, IllegalArgumentException {
        // Observation queries take raw query text, so verification happens inside the internal
        // service on every call.
        return mQueryService.queryObservations(queryText);
    }

    /**
     * {@inheritDoc}
     */
    public IQueryResult queryObservations(String queryText,
                                          String scopingObjectId) throws QueryVerificationException,
            IllegalArgumentException {
        return mQueryService.queryObservations(queryText, scopingObjectId);
    }

    /**
     * {@inheritDoc}
     */
    public IQueryResult queryObservations(String queryText,
                                          String scopingObjectId, long now, double freshnessFactor)
            throws QueryVerificationException, IllegalArgumentException {
        return mQueryService.queryObservations(queryText, scopingObjectId, now,
                freshnessFactor);
    }

    /**
     * {@inheritDoc}
     */
    public IQueryResult queryObservations(String queryText,
                                          String scopingObjectId, long now, double freshnessFactor,
                                          boolean requiresCoherentResults) throws QueryVerificationException,
            IllegalArgumentException {
        return mQueryService.queryObservations(queryText, scopingObjectId, now,
                freshnessFactor, requiresCoherentResults);

    }

    /**
     * {@inheritDoc}
     */
    public IQueryStatement createStatement(IQueryDefinition queryDefinition) {
        // No call reaches the internal service here. The definition is only stored in the
        // statement until executeStatement runs it.
        return new QueryStatementImpl(queryDefinition);
    }

    /**
     * {@inheritDoc}
     */
    public IQueryStatement createStatement(String queryString) {
        // The text is not verified at creation. Errors in it surface only when executeStatement
        // runs the statement, as QueryException.
        return new QueryStatementImpl(queryString);
    }

    /**
     * Runs a statement made by createStatement on the internal query service: as a topology
     * object query when the statement asks for topology objects, else as a query of its
     * definition or of its observations. Unset times mean the current time.
     *
     * {@inheritDoc}
     */
    public IQueryResult executeStatement(IQueryStatement queryStatement) throws QueryException {
        // The cast means the statement must come from createStatement. Any other IQueryStatement
        // implementation fails with ClassCastException.
        QueryStatementImpl stmt = (QueryStatementImpl) queryStatement;
        // Settings the internal service cannot honour are rejected before any query runs. The
        // message names the setting and the query text.
        if (stmt.getUnsupportedSetting() != null) {
            throw new QueryException("The query service cannot apply the " + stmt.getUnsupportedSetting()
                + " of the query: " + stmt.getQueryString());
        }
        String scope = stmt.getScopingTopologyObjectId();
        // The timestamp is null when the statement has none, and each branch below handles that
        // case differently.
        Long when = stmt.getTransactionTimestampMillis();
        try {
            // The topology-object branch ignores both the freshness factor and any definition.
            // Without a timestamp it calls the overload that takes no time, so the internal
            // service picks the time.
            if (stmt.isQueryTopologyObjects()) {
                Set<TopologyObject> objects = (when == null)
                    ? mQueryService.queryTopologyObjects(stmt.getQueryString(), scope, stmt.isRequiresCoherentResults())
                    : mQueryService.queryTopologyObjects(stmt.getQueryString(), scope, when.longValue(),
                        stmt.isRequiresCoherentResults());
                // The object set is wrapped together with the query text so that this branch also
                // returns an IQueryResult.
                return new TopologyObjectsQueryResult(stmt.getQueryString(), objects);
            }
            // With no timestamp the clock is read at execution. Two runs of the same statement
            // therefore query two different times.
            long now = (when == null) ? System.currentTimeMillis() : when.longValue();
            // A stored definition takes precedence over the query string. The observation query
            // below is used only when the statement carries no definition.
            if (stmt.getDefinition() != null) {
                return mQueryService.performQuery((QueryDefinition) stmt.getDefinition(), scope, now,
                    stmt.getFreshnessFactor(), stmt.isRequiresCoherentResults());
            }
            return mQueryService.queryObservations(stmt.getQueryString(), scope, now, stmt.getFreshnessFactor(),
                stmt.isRequiresCoherentResults());
        } catch (QueryVerificationException e) {
            // Only QueryVerificationException is wrapped. Runtime exceptions, such as a failed
            // cast of the definition, propagate unchanged.
            throw new QueryException("Query failed: " + stmt.getQueryString(), e);
        }
    }

}
