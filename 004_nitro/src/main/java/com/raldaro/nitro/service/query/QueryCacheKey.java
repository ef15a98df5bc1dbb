/*
 * Serves as a hash-map key that pairs a scoping text with a query text, either of which may be
 * null. Two keys are equal only when both parts match by value or are both null, and the hash is
 * built from both parts so that equal keys hash alike.
 */
package com.raldaro.nitro.service.query;

/////////////////////////////////////////////////////////////////////
//
//  QueryCacheKey
//
// represents the key to the query-cache, which
// is a combination of the query (scoping portion) and the query-text
//   
//////////////////////////////////////////////////////////////////..
public class QueryCacheKey
{
    private final String mScopingText;
    private final String mQueryText;

    public QueryCacheKey(String scopingText,
                         String queryText)
    {
        mScopingText = scopingText;
        mQueryText = queryText;
    }


    @Override
    public int hashCode()
    {
        // Both hashes are XORed, and a null part adds nothing. XOR ignores order, so keys
        // ("a","b") and ("b","a") hash the same but still differ under equals.
        int code = 0;

        if (mScopingText != null ) 
        {
            code ^= mScopingText.hashCode();
        }

        if (mQueryText != null)
        {
            code ^= mQueryText.hashCode();
        }

        return code;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if (other == null || ! (other instanceof QueryCacheKey))
        {
            return false;
        }

        String otherScopingText = ((QueryCacheKey)other).mScopingText;
        String otherQueryText = ((QueryCacheKey)other).mQueryText;
        
        // A part matches if both sides are the same reference, which covers both being null, or if
        // this side is non-null and equals the other. A null on one side only never matches.
        return ((mScopingText == otherScopingText || (mScopingText != null &&
                                                     mScopingText.equals(otherScopingText))) &&
                (mQueryText == otherQueryText || (mQueryText != null &&
                                                  mQueryText.equals(otherQueryText))));

    }
}
