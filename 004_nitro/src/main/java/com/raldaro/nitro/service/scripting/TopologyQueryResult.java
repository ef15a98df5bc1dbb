/*
 * A QueryResult that also carries the list of topology objects a query matched. The flag and query
 * string go to the superclass constructor.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.query.ITopologyQueryResult;

import java.util.List;

public class TopologyQueryResult
        extends QueryResult
        implements ITopologyQueryResult {
    public TopologyQueryResult(boolean resolvesToSet, String queryString, List<TopologyObject> topologyObjects) {
        super(resolvesToSet, queryString);

        mTopologyObjects = topologyObjects;
    }

    public TopologyQueryResult(TopologyQueryResult source) {
        super(source.resolvesToSet(), source.getQueryString());

        // The copy shares the source's list reference, so a change to either list shows in both.
        mTopologyObjects = source.mTopologyObjects;
    }

    public String toVerboseString() {
        return "TopologyQueryResult: " + toString();
    }
}
