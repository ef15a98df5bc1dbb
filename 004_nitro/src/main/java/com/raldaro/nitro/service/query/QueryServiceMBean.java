/*
 * Declares the JMX management interface of the query service. It covers tuning and statistics
 * attributes for scheduling, slow-query timing and the result cache, and registration of cache
 * listeners and topology-object listeners. It also covers turning query text into QueryDefinition
 * objects and running queries for topology object sets or observation results. By extending
 * NotificationListener, the service can also receive JMX notifications. The overloads of
 * performQuery, queryTopologyObjects and queryObservations differ in which of scoping object id,
 * time point, span and cache use the caller supplies.
 */
package com.raldaro.nitro.service.query;

import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.scripting.QueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.NotificationListener;

public interface QueryServiceMBean extends AbstractNitrogenServiceMBean, NotificationListener
{
    /**
     * Because a ThreadLocal is returned, each thread sees its own map of observations by key.
     */
    ThreadLocal<Map<ObservationKey, Observation>> getObservationCache();

    long getScheduleDelay();
    void setScheduleDelay(long value);

    long getLongRunningQueryTime();
    void setLongRunningQueryTime(long value);

    /**
     * The maximum is settable, while the current size, hits and misses are read-only attributes.
     */
    int getMaxResultCacheSize();
    void setMaxResultCacheSize(int value);

    int getResultCacheSize();

    int getResultCacheHits();

    int getResultCacheMisses();

    MetricSummary getDatabaseQueryTime();

    void prepareServiceabilityMetrics();

    // query cache listeners
    boolean registerQueryCacheListener(QueryCacheListener listener, String scopingType, String query );
    /**
     * Deregistration takes only the listener, not the scoping type and query it was registered
     * with.
     */
    boolean deregisterQueryCacheListener(QueryCacheListener listener );
    List<QueryCacheListener> getQueryCacheListenersSnapshot();
    
    /**
     * QueryVerificationException is checked. IllegalArgumentException is unchecked, so declaring
     * it here does not force callers to handle it.
     */
    QueryResult performQuery(QueryDefinition qspq) throws QueryVerificationException, IllegalArgumentException;

    QueryResult performQuery(QueryDefinition qspq, String scopingObjectId ) throws QueryVerificationException, IllegalArgumentException;

    QueryResult performQuery(QueryDefinition qspq, String scopingObjectId, long when, double span) throws QueryVerificationException, IllegalArgumentException;

    QueryResult performQuery(QueryDefinition qspq, String scopingObjectId, long when, double span, boolean useCache ) throws QueryVerificationException, IllegalArgumentException;

    /**
     * The scopingOT variant supplies the $scope type. QueryDefinition's constructor throws for a
     * scope-bound query when that type is null.
     */
    QueryDefinition getQueryDefinition( String queryStr ) throws QueryVerificationException;
    QueryDefinition getQueryDefinition( String queryStr, TopologyType scopingOT ) throws QueryVerificationException;
    
    TopologyType getScopingTopologyObjectType(String query) throws QueryVerificationException;
    
    /**
     * Verification returns nothing, so a failing query is reported only through
     * QueryVerificationException.
     */
    void verifyQuery(String query, TopologyType scopingOT ) throws QueryVerificationException;
    
    void resetQueryResultCache();

    Set<TopologyObject> queryTopologyObjects(String queryStr, String scopingId) throws QueryVerificationException, IllegalArgumentException;

    Set<TopologyObject> queryTopologyObjects(String queryStr, String scopingId, boolean useCache) throws QueryVerificationException, IllegalArgumentException;

    /**
     * The caller passes in a result set it already holds, together with the query and scope that
     * produced it.
     */
    boolean isQueryResultStillValid(String queryStr, String scopingId, Set<TopologyObject> resultSet );

    Set<TopologyObject> queryTopologyObjects(String queryStr, String scopingId, long when) throws QueryVerificationException;
    
    //-------- topology object level query support -----
    boolean registerForTopologyObjectNotification(TopologyObjectQueryListener listener );
    /**
     * Listeners supply their own query through getQuery, so neither registration nor
     * deregistration passes one.
     */
    boolean deregisterFromTopologyObjectNotification(TopologyObjectQueryListener listener );

    Set<TopologyObject> queryTopologyObjects(String queryStr, String scopingId, long when, boolean useCache) throws QueryVerificationException, IllegalArgumentException;

    Set<TopologyObject> queryTopologyObjects(String queryStr) throws QueryVerificationException, IllegalArgumentException;

    /**
     * Observation queries return a QueryResult, as performQuery does, rather than a set of
     * topology objects.
     */
    QueryResult queryObservations(String queryStr) throws QueryVerificationException, IllegalArgumentException;

    QueryResult queryObservations(String queryStr, String scopingObjectId) throws QueryVerificationException, IllegalArgumentException;

    QueryResult queryObservations(String queryStr, String scopingObjectId, long when, double span) throws QueryVerificationException, IllegalArgumentException;

    QueryResult queryObservations(String queryStr, String scopingObjectId, long when, double span, boolean useCache) throws QueryVerificationException, IllegalArgumentException;

    
}
