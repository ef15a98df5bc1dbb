package com.raldaro.nitro.service.sl.interfaces.model;

/**
 * Model Query is used to specify which TopologyObjects instances will be part of a Model Association configuration.
 * Since a Model Query can be used in both runtime (per-instance) and non-runtime queries (normal OQL query), the
 * implementations of this interface actually build the complete OQL snippet which is execute in a Query Service.
 *
 */
public interface ModelQuery extends PropertyFormula {

    /**
     * Get the topology query portion of the query.  Not that not all implementations of this interface require a
     * separate topology query and may just return the expected OQL snippet.
     *
     * @return the expected source topology query for the configuration.
     */
    String getTopologyQuery();

}
