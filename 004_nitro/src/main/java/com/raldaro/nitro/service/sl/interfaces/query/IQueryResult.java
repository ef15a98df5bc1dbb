package com.raldaro.nitro.service.sl.interfaces.query;

import java.util.List;

/**
 * Describes the outcome of a performed query. Whether it holds one topology object or a set is
 * reported by resolvesToSet.
 */
public interface IQueryResult {

    /**
     * Whether this query produced a single Topology Object or a set of
     * Topology Objects.
     * @return Whether this query resolved to a set.
     */
    boolean resolvesToSet();

    /**
     * The query string for this result.
     * @return The query string for this result.
     */
    String getQueryString();

    /**
     * The result of the query in terms of what topology objects were returned.
     * @return The result of the query (topology objects).
     */
    List getTopologyObjects();

}
