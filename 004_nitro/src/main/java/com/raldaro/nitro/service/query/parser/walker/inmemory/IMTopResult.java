/*
 * Holds the outcome of evaluating a path: the topology objects reached, the plain property values
 * reached, and a flag recording that some step met a missing value.
 */
package com.raldaro.nitro.service.query.parser.walker.inmemory;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Data structure for holding intermediate results of topology path evaluation
 */
public class IMTopResult {
    private Collection<TopologyObject> mTopObjs;
    private List mPropertyObjs;
    private boolean mHasNull;

    public IMTopResult() {
        mTopObjs = new ArrayList<TopologyObject>(0);
        mPropertyObjs = new LinkedList();
        mHasNull = false;
    }

    /**
     * Copies the given objects into a new list, so clearing this result leaves the caller's
     * collection untouched.
     */
    public IMTopResult(Collection<TopologyObject> topObjs) {
        mTopObjs = topObjs;
        mTopObjs = new ArrayList<TopologyObject>(topObjs);
        mPropertyObjs = new LinkedList();
    }

    public IMTopResult(TopologyObject topObj) {
        mTopObjs = new LinkedList<TopologyObject>();
        mTopObjs.add(topObj);
        mPropertyObjs = new LinkedList();
    }

    /**
     * TopologyObjects resulting from evaluation of path
     *
     * @return TopologyObjects resulting from evaluation of path
     */
    public Collection<TopologyObject> getTopObjs() {
        return mTopObjs;
    }

    /**
     * Raw list of non-topology values; IMTopPath fills and clears it in place.
     */
    public List getPropertyObjects() {
        return mPropertyObjs;
    }

    public void setHasNull() {
        mHasNull = true;
    }

    public boolean hasNull() {
        return mHasNull;
    }
}
