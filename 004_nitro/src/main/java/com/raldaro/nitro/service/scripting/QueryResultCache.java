package com.raldaro.nitro.service.scripting;

import java.util.HashMap;
import java.util.Map;

/**
 * Map of query results keyed by scope, time and query text; the factory chosen fixes whether time
 * takes part in key matching. Keys from makeWeak ignore the time, so one result serves any moment,
 * while keys from makeStrong match only at the same time value. Keys should come from makeKey on
 * the same cache so their time flag matches.
 */
public class QueryResultCache
{
    private final boolean mUseTime;
    private Map<QueryResultCacheKey, QueryResult> mCache;
    
    
    private QueryResultCache(boolean useTime)
    {
        this.mUseTime = useTime;
        this.mCache = new HashMap<QueryResultCacheKey, QueryResult>(4);
    }
    
    
    public QueryResult get(QueryResultCacheKey key)
    {
        return this.mCache.get(key);
    }
    
    
    public void put(QueryResultCacheKey key, QueryResult result)
    {
        // A second put with an equal key replaces the earlier result.
        this.mCache.put(key, result);
    }
    
    
    public static QueryResultCache makeWeak()
    {
        return new QueryResultCache(false);
    }
    
    
    public static QueryResultCache makeStrong()
    {
        return new QueryResultCache(true);
    }
    
    
    public QueryResultCacheKey makeKey(String scopingObject, long when, String queryText)
    {
        return new QueryResultCacheKey(scopingObject, when, queryText, this.mUseTime);
    }
}
