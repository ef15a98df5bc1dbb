package com.raldaro.nitro.service.sl.impl.query;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The result of a statement that queries topology objects: the objects found, as a set.
 */
class TopologyObjectsQueryResult implements IQueryResult {

    private final String mQueryString;

    private final List<TopologyObject> mTopologyObjects;

    TopologyObjectsQueryResult(String queryString, Collection<TopologyObject> topologyObjects) {
        mQueryString = queryString;
        mTopologyObjects = new ArrayList<TopologyObject>(topologyObjects);
    }

    public boolean resolvesToSet() {
        return true;
    }

    public String getQueryString() {
        return mQueryString;
    }

    public List<TopologyObject> getTopologyObjects() {
        return mTopologyObjects;
    }
}
