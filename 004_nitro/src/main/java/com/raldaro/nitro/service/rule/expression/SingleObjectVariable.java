/*
 * Resolves a script variable that names one topology object and keeps a data subscription for that
 * object's observation only. syncTopology queries the topology, scoped to mScopingObjectId when
 * set, and turns the match into an observation key from its unique id and the observation name. It
 * passes the one-element set to syncSubscriptions, which drops any other subscription and opens
 * the new one if needed.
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
public class SingleObjectVariable extends ScriptVariable
{
    private static final LogCategory CAT = LogCategory.getInstance(SingleObjectVariable.class);

    /**
     * Creates the object given the script variable name and its
     * respective query definition.
     *  
     * @param name      Script variable name
     * 
     * @param queryDefinition   Query definition
     */
    public SingleObjectVariable(String name, QueryDefinition queryDefinition)
    {
        super(name, queryDefinition);
    }

    public SingleObjectVariable(String name, QueryDefinition queryDefinition, String scopingObjectId)
    {
        // Scoped form, in which the id is passed to the query service alongside the topology
        // query.
        super(name, queryDefinition, scopingObjectId);
    }
    
    @Override
    public Set<ObservationKey> syncTopology(QueryServiceMBean queryService, DataServiceMBean dataService) 
    {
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
            // On a query failure the empty set is returned without syncing, so the existing
            // subscriptions stay as they were.
            return observationKeys;
        }
        
        if (topologyObjects.size() == 0) {
            // An empty result cancels every subscription held, through syncSubscriptions.
            syncSubscriptions(dataService, observationKeys);
            return observationKeys;
        }
        
        // The assert runs only when assertions are enabled; otherwise, with several matches, only
        // the first one the set's iterator yields is used.
        assert topologyObjects.size() == 1;
        TopologyObject topologyObject = topologyObjects.iterator().next();
        
       
        ObservationKey key = dataService.getCanonicalFactory().createObservationKey(topologyObject.getUniqueId(), 
                                                                                       getObservationName());
        
        observationKeys.add(key);
        
        // If the matched object changed since the last sync, the old key is unsubscribed and the
        // new one subscribed.
        syncSubscriptions(dataService, observationKeys);      
        
        return observationKeys;
    }
        
}
