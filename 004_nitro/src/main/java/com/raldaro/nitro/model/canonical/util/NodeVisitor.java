package com.raldaro.nitro.model.canonical.util;

import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.topology.TopologyObject;

/**
 * Defines a simple visitor interface used for depth-first traversals.
 * 
 */
public interface NodeVisitor {

    /**
     * Called when a node is entered.
     * 
     * @param node the node being entered.
     * @return true if traversal should continue into the node's topology object
     *         and children, or false if traversal should not.
     */
    boolean enter(Node node);

    /**
     * Called when a node is exited.
     * 
     * @param node the node being exited.
     */
    void exit(Node node);

    /**
     * Called when a topology object is visited.
     * 
     * @param topologyObject the topology object being visited.
     * @return true if the node's observations should be visited, or false if
     *         they should not.
     */
    boolean visit(TopologyObject topologyObject);

    /**
     * Called when an observation is visited.
     * 
     * @param observation the observation being visited.
     */
    void visit(Observation observation);
}
