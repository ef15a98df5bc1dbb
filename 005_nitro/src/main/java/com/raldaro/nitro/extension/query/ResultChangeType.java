package com.raldaro.nitro.extension.query;

/**
 * Type of result change.
 */
public enum ResultChangeType
{
    /**
     * Object has been added to the query's result set.
     */
    ADD,
    /**
     * Object has been deleted from the query's result set.
     */
    DELETE,
    /**
     * Object in the query's result set has changed.
     */
    CHANGE,
    /**
     * Result set is invalid. This may happen, for instance, if the query or result set is so large that the Nitro server cannot perform the necessary tracking to
     * remain up to date with outstanding changes to the Nitro cache. In this case the client should refresh the result set at some later time.
     */
    INVALIDATE;
}
