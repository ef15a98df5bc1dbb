package com.raldaro.nitro.service.sl.impl.query;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.QueryDefinition;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryDefinition;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;

import java.util.Set;

/**
 * Thin adapter from IQueryService onto the internal query service; every method delegates
 * unchanged, so behaviour, nulls and exceptions come from that service. Until setQueryService is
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
        // Null is accepted here and only fails later, when a query method dereferences the field.
        mQueryService = queryService;
    }

    /**
     * {@inheritDoc}
     */
    public TopologyType getScopingTopologyObjectType(
            String scopingTopologyObjectQueryText)
            throws QueryVerificationException {
        return mQueryService
                .getScopingTopologyObjectType(scopingTopologyObjectQueryText);
    }

    /**
     * {@inheritDoc}
     */
    public Set<TopologyObject> queryTopologyObjects(String topologyQuery,
                                                    String scopingTopologyObjectId, long currentTimeInMillis)
            throws QueryVerificationException {
        return mQueryService.queryTopologyObjects(topologyQuery,
                scopingTopologyObjectId, currentTimeInMillis);
    }

    /**
     * {@inheritDoc}
     */
    public Set<TopologyObject> queryTopologyObjects(String topologyQuery,
                                                    String scopingTopologyObjectId) throws QueryVerificationException,
            IllegalArgumentException {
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
        mQueryService.verifyQuery(queryText, scopingTopologyObjectType);
    }

    /**
     * {@inheritDoc}
     */
    public IQueryDefinition getQueryDefinition(String queryText)
            throws QueryVerificationException {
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
        // The cast assumes every IQueryDefinition handed in is a QueryDefinition, as produced by
        // getQueryDefinition; any other implementation fails with ClassCastException before the
        // internal service is reached.
        return mQueryService
                .performQuery((QueryDefinition) queryDefinition);
    }

    /**
     * {@inheritDoc}
     */
    public IQueryResult performQuery(IQueryDefinition queryDefinition,
                                     String scopingObjectId) throws QueryVerificationException,
            IllegalArgumentException {
        // Same cast rule as the single-argument performQuery: the definition must be a
        // QueryDefinition.
        return mQueryService.performQuery(
                (QueryDefinition) queryDefinition, scopingObjectId);
    }

    /**
     * {@inheritDoc}
     */
    public IQueryResult performQuery(IQueryDefinition queryDefinition,
                                     String scopingObjectId, long now, double freshnessFactor)
            throws QueryVerificationException, IllegalArgumentException {
        // The now and freshnessFactor arguments are passed through untouched; this layer applies
        // no range or sign check to them.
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
        // Same cast rule; requiresCoherentResults is forwarded as given.
        return mQueryService.performQuery(
                (QueryDefinition) queryDefinition, scopingObjectId, now,
                freshnessFactor, requiresCoherentResults);
    }

    /**
     * {@inheritDoc}
     */
    public IQueryResult queryObservations(String queryText)
            throws QueryVerificationException, IllegalArgumentException {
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

}
