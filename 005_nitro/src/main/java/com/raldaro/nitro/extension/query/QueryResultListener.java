package com.raldaro.nitro.extension.query;

import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;

/**
 * Implements a listener for receiving notifications of result changes to executed queries.
 */
public interface QueryResultListener
{
    /**
     * Callback for when a change to a query's result set is detected.
     *
     * @param resultChange change details
     */
    void onResultChanged(ResultChangeEvent resultChange);

    /**
     * This returns the query statement associated with this listener. In theory multi potentially
     * be multiple query statements which could be bound to the same listener and so the latter will
     * know which query results a particular change event is associated with.
     *
     * @return query statement of query of interest
     */
    IQueryStatement getQueryStatement();
}
