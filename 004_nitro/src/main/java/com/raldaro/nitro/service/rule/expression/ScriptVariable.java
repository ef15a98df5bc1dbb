package com.raldaro.nitro.service.rule.expression;

import com.raldaro.nitro.model.canonical.ObservationKey;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.query.QueryDefinition;
import com.raldaro.nitro.service.query.QueryServiceMBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Object subclass which contains a reference to the data the script
 * variable refers and methods to manage it.
 * 
 */
public abstract class ScriptVariable
{
    protected String                   mName;
    private QueryDefinition            mQueryDefinition;
    /**
     * Null means the topology query runs without a scope; subclasses pick the query call by this.
     */
    protected String                   mScopingObjectId;
    
    // observation key to subscription map
    protected Map<ObservationKey,String>    mSubscriptions = new HashMap<ObservationKey,String>(4);

    /**
     * Creates the object given the script variable name and its
     * respective query definition.
     *  
     * @param name      Script variable name
     * 
     * @param queryDefinition   Query definition
     */
    public ScriptVariable(String name, QueryDefinition queryDefinition)
    {
        mName = name;
        mQueryDefinition = queryDefinition;
        mScopingObjectId = null;
    }
    
    public ScriptVariable(String name, QueryDefinition queryDefinition, String scopingObjectId)
    {
        mName = name;
        mQueryDefinition = queryDefinition;
        mScopingObjectId = scopingObjectId;
    }
    
    public String getName()
    {
        return mName;
    }
    
    public String getObservationName()
    {
        return mQueryDefinition.getObservationName();
    }
    
    /**
     * Passed to subscribe for every newly added observation key.
     */
    public long getSafeTimePeriod()
    {
        return mQueryDefinition.getSafeTimePeriod();
    }
    
    public String getTopologyQuery()
    {
        return mQueryDefinition.getTopologyQuery();
    }
    
    
    /**
     * Removes old subscriptions which are no longer necessary and adds new subscriptions that have been added
     * 
     * @param dataService               The DataServiceMBean which is servicing subscription requests from the rule engine
     * @param newObservationKeys        The set of observation keys that are current
     */
    protected void syncSubscriptions(DataServiceMBean dataService, Set<ObservationKey> newObservationKeys)
    {
        // now we need to get subscription changes for this new topology
        Collection<ObservationKey> existingKeys = new ArrayList<ObservationKey>(mSubscriptions.keySet());
        
        // remove old subscriptions
        for (ObservationKey key : existingKeys)
        {
            // The loop walks a copy of the key set, since removing from mSubscriptions while
            // iterating its own keySet would throw ConcurrentModificationException.
            if (!newObservationKeys.contains(key)) {
                // The subscription ID is looked up before the entry is removed, because
                // unsubscribe takes that ID rather than the key.
                dataService.unsubscribe(mSubscriptions.get(key));
                mSubscriptions.remove(key);
            }
        }
        
        // add new subscriptions
        for (ObservationKey key : newObservationKeys)
        {
            // Keys already subscribed are kept as they are, so an unchanged topology makes no new
            // subscribe calls.
            if (!mSubscriptions.containsKey(key))
            {
                // The returned ID is stored so the key can be unsubscribed later.
                String subscriptionID = dataService.subscribe(key, getSafeTimePeriod());
                mSubscriptions.put(key, subscriptionID);
            }
        }

    }
    
    /**
     * Unsubscribes every subscription ID currently held in the map.
     */
    public void stop(DataServiceMBean dataService)
    {
        for (String subcriptionId : mSubscriptions.values()) {
            dataService.unsubscribe(subcriptionId);
        }     
    }
    
    abstract public Set<ObservationKey> syncTopology(QueryServiceMBean queryService, DataServiceMBean dataService);
}
