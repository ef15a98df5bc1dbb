/*
 * Resolves a script variable to every topology object its query matches and keeps one data
 * subscription per observation key. syncTopology runs the topology query, scoped to
 * mScopingObjectId when one is set, and builds a key from each object's unique id and the
 * variable's observation name. It then hands the key set to syncSubscriptions, which cancels
 * subscriptions for keys that dropped out and opens new ones.
 */
package com.raldaro.nitro.service.rule.expression;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.query.QueryDefinition;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;

import java.util.HashSet;
import java.util.Set;

/**
 * Object subclass which contains a reference to the data the script
 * variable refers and methods to manage it.
 * 
 */
public class MultipleObjectVariable extends ScriptVariable
{
    private static final LogCategory CAT = LogCategory.getInstance(MultipleObjectVariable.class);

    /**
     * Creates the object given the script variable name and its
     * respective query definition.
     *  
     * @param name      Script variable name
     * 
     * @param queryDefinition   Query definition
     */
    public MultipleObjectVariable(String name, QueryDefinition queryDefinition)
    {
        super(name, queryDefinition);
    }    
        
    /**
     * Scoped form: syncTopology passes scopingObjectId to the query service along with the
     * topology query.
     */
    public MultipleObjectVariable(String name, QueryDefinition queryDefinition, String scopingObjectId)
    {
        super(name, queryDefinition, scopingObjectId);
    }    
    
    @Override
    public Set<ObservationKey> syncTopology(QueryServiceMBean queryService, DataServiceMBean dataService) 
    {
        // A hash set, so keys that are equal under equals collapse into one entry and one
        // subscription.
        Set<ObservationKey>   observationKeys = new HashSet<ObservationKey>(4);
        Set<TopologyObject>     topologyObjects;

        try
        {
            if (mScopingObjectId == null) {
                topologyObjects = queryService.queryTopologyObjects(getTopologyQuery());
            }
            else {
                topologyObjects = queryService.queryTopologyObjects(getTopologyQuery(), mScopingObjectId);
            }
        }
        catch (QueryVerificationException qve)
        {
            CAT.errorUnexpected(qve.getMessage(), qve);
            // A failed query yields an empty set but skips syncSubscriptions, so subscriptions
            // from the last successful sync stay open.
            return observationKeys;
        }
        
        // With no matches, syncing with the empty set cancels every subscription this variable
        // holds; for example, three open keys become none.
        if (topologyObjects.size() == 0) {
            syncSubscriptions(dataService, observationKeys);
            return observationKeys;
        }
    
        for (TopologyObject topologyObject : topologyObjects) {
            observationKeys.add(dataService.getCanonicalFactory().createObservationKey(topologyObject.getUniqueId(), 
                                                                                       getObservationName()));
        }

        // Keys already in mSubscriptions keep their existing subscription id, and only new keys
        // cause a subscribe call.
        syncSubscriptions(dataService, observationKeys);
        
        return observationKeys;
    }

}
