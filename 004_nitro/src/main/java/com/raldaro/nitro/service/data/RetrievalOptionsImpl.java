/*
 * Immutable set of three flags fixed at construction, telling a retrieval whether to search the
 * cache, the database and the cluster.
 */
package com.raldaro.nitro.service.data;

import java.io.Serializable;

/**
 * Options telling data retrieval where to search for data.
 */
public class RetrievalOptionsImpl implements Serializable
{
    private boolean mSearchCache;
    private boolean mSearchDatabase;
    private boolean mSearchCluster;
    
    /**
     * Pass (true, false, false), for example, to search the cache alone.
     */
    public RetrievalOptionsImpl(boolean pCache, boolean pDatabase, boolean pCluster)
    {
        mSearchCache = pCache;
        mSearchDatabase = pDatabase;
        mSearchCluster = pCluster;
    }
    
    public boolean searchCache()
    {
        return(mSearchCache);
    }
    
    public boolean searchDatabase()
    {
        return(mSearchDatabase);
    }
    
    public boolean searchCluster()
    {
        return(mSearchCluster);
    }
    
}
