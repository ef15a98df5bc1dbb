package com.raldaro.nitro.service.sl.interfaces.model;

import com.raldaro.nitro.model.topology.TopologyObject;

/**
 * Runtime query represents an OQL statement that is executed against the database as part of a Model Association
 * statement.  Runtime queries require the TopologyObject source in order to build the final OQL statement, but are
 * much faster since the TopologyObject needs to be used in subsequent navigations.
 *
 */
public interface RuntimeQuery extends ModelQuery {

    /**
     * Return the OQL statement associated with the given TopologyObject.  This method piggybacks on the getTopologyQuery
     * method but ensures that only a single TopologyObject is returned is the query results.
     *
     * @param to The TopologyObject that will be used to fetch information for this query.
     * @return the OQL statement associated with the given TopologyObject.
     */
    String getTopologyQuery(TopologyObject to);

}
