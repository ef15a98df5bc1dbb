/*
 * Holds one set of topology objects with a validity flag that starts true and can only be cleared.
 * The set is kept by reference rather than copied. Readers get a read-only view, so later changes
 * made through the original set still show through it.
 */
package com.raldaro.nitro.service.query;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.Collections;
import java.util.Set;

////////////////////////////////////////////////////////////
//
//  QueryCacheResult
//
// Represents something in the query cache 
//
///////////////////////////////////////////////////////////

public class QueryCacheResult
{

    private Set<TopologyObject> mResults;
    private boolean mIsValid;

    public QueryCacheResult(Set<TopologyObject> results)
    {
        mResults = results;
        mIsValid = true;
    }

    // do not allow modification of the underlying set
    public Set<TopologyObject> getResults()
    {
        return Collections.unmodifiableSet(mResults);
    }

    public boolean isValid()
    {
        return mIsValid;
    }

    /**
     * Nothing sets the flag back, so an invalidated result stays invalid.
     */
    public void invalidate()
    {
        mIsValid = false;
    }
}
