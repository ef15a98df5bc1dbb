package com.raldaro.nitro.service.sl.interfaces.model;

/**
 * Topology query is a basic implementation of the query interface which stores and returns a raw OQL string.
 *
 */
public interface TopologyQuery extends ModelQuery {

    /**
     * Get the OQL associated with the query.
     *
     * @return the OQL string associated with the query.
     */
    String getTopologyQuery();

    /**
     * Set the OQL query string for this.
     *
     * @param query The string OQL statement for this query.
     */
    void setTopologyQuery(String query);

}
