package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;

import java.util.Iterator;
import java.util.List;

/**
 * Base for query results that records the query text and whether it resolves to a set, and holds
 * the matched topology objects for subclasses to fill. toString lists those objects' unique ids
 * after the query text.
 */
public abstract class QueryResult implements IQueryResult
{
    private boolean mResolvesToSet;
    private String mQueryString;
    
    /**
     * Subclasses must set this before toString is called; toString iterates it without a null
     * check.
     */
    protected List mTopologyObjects;
    
    
    public QueryResult(boolean resolvesToSet, String queryString)
    {
        this.mResolvesToSet = resolvesToSet;
        this.mQueryString = queryString;
    }
    
    
    /**
     * @see com.raldaro.nitro.service.sl.interfaces.query.IQueryResult#resolvesToSet()
     */
    public boolean resolvesToSet()
    {
        return this.mResolvesToSet;
    }
    
    
    /**
     * @see com.raldaro.nitro.service.sl.interfaces.query.IQueryResult#getQueryString()
     */
    public String getQueryString()
    {
        return this.mQueryString;
    }


    public List getTopologyObjects()
    {
        // Returns the stored list itself rather than a copy.
        return mTopologyObjects;
    }

    
    /**
     * Example: query "q" with one object of id "h1" gives "\"q\" resolves to a single
     * topologyObject { h1 }".
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append('"')
            .append(getQueryString())
            .append("\" resolves to ");
        
        if (resolvesToSet())
        {
            sb.append("a set of topologyObjects {");
        }
        else
        {
            sb.append("a single topologyObject {");
        }

        Iterator it = this.mTopologyObjects.iterator();
        while (it.hasNext())
        {
            sb.append(' ').append(((TopologyObject) it.next()).getUniqueId());
        }
        sb.append(" }");
      
        return sb.toString();
    }
    
    
    /**
     * @see com.raldaro.nitro.service.sl.interfaces.query.IQueryResult#toVerboseString()
     */
    public abstract String toVerboseString();
}
