/*
 * Immutable cache key comparing query text, an optional scoping object and, when the time flag is
 * set, the timestamp. hashCode and equals agree: time enters both only when the flag is on, so
 * weak keys at different times collide and match.
 */
package com.raldaro.nitro.service.scripting;

public class QueryResultCacheKey
{
    private final String mScopingObject;
    private final long mWhen;
    private final String mQueryText;
    private final boolean mUseTime;


    protected QueryResultCacheKey(String scopingObject, long when, String queryText, boolean useTime)
    {
        this.mScopingObject = scopingObject;
        this.mWhen = when;
        this.mQueryText = queryText;
        this.mUseTime = useTime;
    }


    public int hashCode()
    {
        // Query text must be non-null, since both hashCode and equals dereference it.
        int code = this.mQueryText.hashCode();
        if (this.mScopingObject != null)
        {
            code ^= this.mScopingObject.hashCode();
        }
        if (this.mUseTime)
        {
            // The XOR is done in long and cast to int, keeping the low 32 bits; e.g. code 5 and
            // when 3 give 6.
            code = (int)(code ^ this.mWhen);
        }
        return code;
    }


    public boolean equals(Object other)
    {
        if (other == null)
        {
            return false;
        }
        if (other == this)
        {
            return true;
        }

        if (!(other instanceof QueryResultCacheKey))
        {
            return false;
        }

        QueryResultCacheKey otherQueryResultCacheKey = (QueryResultCacheKey)other;
        // Keys with different time flags are never equal; two null scoping objects count as equal.
        return ((otherQueryResultCacheKey.mUseTime == this.mUseTime) && (((this.mScopingObject == null) && (otherQueryResultCacheKey.mScopingObject == null)) || (
                (otherQueryResultCacheKey.mScopingObject != null) && (otherQueryResultCacheKey.mScopingObject.equals(this.mScopingObject)))) && (otherQueryResultCacheKey.mQueryText.equals(this.mQueryText)) && ((!this.mUseTime) || (otherQueryResultCacheKey.mWhen == this.mWhen)));
    }
}
