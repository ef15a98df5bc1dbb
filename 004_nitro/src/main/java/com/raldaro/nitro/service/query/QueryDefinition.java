/*
 * Analyzes a parsed query node once, at construction, and stores what the query service needs to
 * run it: the topology path, the metric name if there is one, the time clause, whether the path
 * depends on $scope and whether it resolves to a set of topology objects. A Query node yields all
 * of these, and a bare TopPath yields only the topology facts. Any other node leaves every field
 * at its default. The getters either return these stored values or build fresh IMTime, IMTopPath
 * and IMEnvironment walkers over the stored nodes, so that values depending on a concrete scoping
 * object are computed per call.
 */
package com.raldaro.nitro.service.query;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.parser.ir.At;
import com.raldaro.nitro.service.query.parser.ir.Metric;
import com.raldaro.nitro.service.query.parser.ir.Query;
import com.raldaro.nitro.service.query.parser.ir.Time;
import com.raldaro.nitro.service.query.parser.ir.TopPath;
import com.raldaro.nitro.service.query.parser.walker.inmemory.IMEnvironment;
import com.raldaro.nitro.service.query.parser.walker.inmemory.IMTime;
import com.raldaro.nitro.service.query.parser.walker.inmemory.IMTopPath;
import com.raldaro.nitro.service.registry.RegistryServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryDefinition;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

///////////////////////////////////////////////////////////////////////
//
//  QueryDefinition
//
// 
//   Takes a parsed query and breaks it down into parts
//   that are easy to process and pass on to query members.
//  
////////////////////////////////////////////////////////////////////////
public class QueryDefinition implements IQueryDefinition
{
    
    /**
     * These are index codes for metric summary aggregates. The string names below follow the same
     * order, from count at 0 to stdDev at 6.
     */
    public final static int sMetricSummaryGetCount      = 0;
    public final static int sMetricSummaryGetSum        = 1;
    public final static int sMetricSummaryGetMin        = 2;
    public final static int sMetricSummaryGetMax        = 3;
    public final static int sMetricSummaryGetAvg        = 4;
    public final static int sMetricSummaryGetSumSquares = 5;
    public final static int sMetricSummaryGetStdDev     = 6;
    
    public final static String sMetricSummaryCount        = "count";
    public final static String sMetricSummarySum          = "sum";
    public final static String sMetricSummaryMin          = "min";
    public final static String sMetricSummaryMax          = "max";
    public final static String sMetricSummaryAvg          = "avg";
    public final static String sMetricSummarySumSquares   = "sumSquares";
    public final static String sMetricSummaryStdDev       = "stdDev";
    
    private String mObservationName = null;
    /**
     * The safe period in milliseconds is precomputed only for a plain time range that has no
     * offset and is not registry based. In every other case it stays 0.
     */
    private long   mSafeTimePeriod = 0;
    private String mTopologyQuery = null;
    /**
     * This is set from IMTopPath.detectScope and marks a path that refers to $scope, either
     * explicitly or implicitly.
     */
    private boolean mIsInstanceBound = false;
    private boolean mResolvesToTopologyObjectSet = false;
    private Time mTimeCalculator = null;
    private TopPath mTopologyPortionOfQuery = null;
    private TopologyType mScopingObjectType;
    private String mQueryString;
    private TopologyServiceMBean mTopologyService;
    private RegistryServiceMBean mRegistryService;
    private QueryServiceMBean mQueryService;
    
    protected QueryDefinition(Object qspNode,
                              TopologyType scopingObjectType,
                              String queryString,
                              TopologyServiceMBean topologyService,
                              RegistryServiceMBean registryService,
                              QueryServiceMBean queryService)
    {
        mQueryString = queryString;
        mScopingObjectType = scopingObjectType;
        mTopologyService = topologyService;
        mRegistryService = registryService;
        mQueryService = queryService;
        
        if (qspNode instanceof Query)
        {
            Query queryNode = (Query)qspNode;

            mTopologyPortionOfQuery = queryNode.getTopology();
            
            Metric metric = queryNode.getMetric();
            if (metric != null)
            {
                mObservationName = metric.getName();
            }
            
            mTimeCalculator = queryNode.getTime();
            
            // An At point, an offset or a registry-based period skips the precomputation. A
            // registry-based period depends on the scoping object, so getSafeTimePeriod(String)
            // computes it per call instead.
            if (mTimeCalculator != null && ! (mTimeCalculator instanceof At) && mTimeCalculator.getOffset() == null && !isRegistryBasedTimePeriod())
            {
                IMTime imquery = new IMTime(mTimeCalculator);
                mSafeTimePeriod = imquery.getSafeTimeInMillis(new IMEnvironment(mScopingObjectType, mTopologyService, mRegistryService, mQueryService));
            }
            
            mIsInstanceBound = new IMTopPath(queryNode.getTopology()).detectScope();
        }
        else if (qspNode instanceof TopPath)
        {
            TopPath domainNode = (TopPath)qspNode;
            mTopologyPortionOfQuery = domainNode;
            mIsInstanceBound = new IMTopPath(domainNode).detectScope();
        }
        else
        {
            // For any other node type, construction returns before the scope check and text
            // extraction. This leaves mTopologyQuery null and mResolvesToTopologyObjectSet false.
            return;
        }
        
        // A scope-bound query cannot be analyzed without the type of $scope, so construction fails
        // with an unchecked exception.
        if (mIsInstanceBound && scopingObjectType == null)
        {
            throw new RuntimeException("Trying to define a query that uses $scope or implicit $scope without defining the TopologyType of $scope");
        }
        
        mTopologyQuery = mTopologyPortionOfQuery.getText();
        
        IMTopPath imTopPathTopologyQuery = new IMTopPath(mTopologyPortionOfQuery);
        // Set resolution is judged against the scoping type, not against a concrete object, so it
        // is fixed for the whole definition.
        mResolvesToTopologyObjectSet = imTopPathTopologyQuery.detectSetResolution(new IMEnvironment(mScopingObjectType, mTopologyService, mRegistryService, mQueryService));
    }
    
    public String getQueryString()
    {
        return mQueryString;
    }
    
    public String getObservationName()
    {
        return mObservationName;
    }
    
    /**
     * Exactly one of this method and isForObservedData is true, depending on whether the query
     * named a metric.
     */
    public boolean isForTopologyObjects()
    {
        return mObservationName == null;
    }
    
    public boolean isForObservedData()
    {
        return mObservationName != null;
    }
    
    /**
     * This is true for any time clause other than an At point. getAtNode covers the At case, and
     * when there is no time clause both of them report nothing.
     */
    public boolean isOverTimePeriod()
    {
        return mTimeCalculator != null && ! (mTimeCalculator instanceof At);
    }
    
    public At getAtNode()
    {
        return (mTimeCalculator != null && mTimeCalculator instanceof At) ? (At)mTimeCalculator : null;
    }
    
    public int getTimeAmount(String scopingId)
    {
        // Unlike the constructor, this builds the environment from a concrete object looked up by
        // id. A null id puts a null object into the environment.
        TopologyObject topObj = scopingId == null ? null : mTopologyService.getObject(scopingId);
        IMTime imTime = new IMTime(mTimeCalculator);
        
        return imTime.getTimeAmount(new IMEnvironment (topObj, mTopologyService, mRegistryService, mQueryService));
    }
    
    public long getStartTime(long when, 
                             int amount,
                             IMEnvironment env)
    {
        // When there is no time clause, both the start time and the end time are 0.
        return mTimeCalculator == null ? 0 :
                                         mTimeCalculator.getStartTime(when, amount, env);
    }
    
    public long getEndTime(long when,
                           int amount,
                           IMEnvironment env)
    {
        return mTimeCalculator == null ? 0 :
                                         mTimeCalculator.getEndTime(when, amount, env);
    }
    
    public boolean isRegistryBasedTimePeriod()
    {
        // A fresh IMTime walker is built on each call. With no time clause, the period is never
        // registry based.
        return mTimeCalculator == null ? false :
                                         new IMTime(mTimeCalculator).isRegistryBased();
    }
    
    public long getSafeTimePeriod()
    {
        return mSafeTimePeriod;
    }
    
    /**
     * A registry-based period is recomputed from the given scoping object on every call. Any other
     * period returns the constructor's value, which is 0 when no precomputation applied.
     */
    public long getSafeTimePeriod(String scopingId)
    {
        if (!isRegistryBasedTimePeriod())
        {
            return getSafeTimePeriod();
        }
        else
        {
            TopologyObject topObj = mTopologyService.getObject(scopingId);
            IMTime imquery = new IMTime(mTimeCalculator);
            
            return imquery.getSafeTimeInMillis(new IMEnvironment(topObj, mTopologyService, mRegistryService, mQueryService));
        }
    }
    
    public String getTopologyQuery()
    {
        return mTopologyQuery;
    }
    
    public TopologyType getResolvedTopologyType()
    {
        // The resolved type is recomputed against the scoping type on every call rather than
        // stored.
        IMTopPath imTopPathTopologyQuery = new IMTopPath(mTopologyPortionOfQuery);
        return imTopPathTopologyQuery.getResolvedTopologyType(new IMEnvironment(mScopingObjectType, mTopologyService, mRegistryService, mQueryService));
    }
    
    public TopPath getTopologyDomainNode()
    {
        return mTopologyPortionOfQuery;
    }
    
    public boolean isInstanceBound()
    {
        return mIsInstanceBound;
    }
    
    public boolean resolvesToTopologyObjectSet()
    {
        return mResolvesToTopologyObjectSet;
    }
}
