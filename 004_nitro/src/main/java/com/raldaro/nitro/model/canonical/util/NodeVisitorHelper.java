package com.raldaro.nitro.model.canonical.util;

import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;

/**
 * Provides helper methods for visiting nodes.
 * 
 */
public class NodeVisitorHelper {

    /**
     * Visits a node and its children depth-first using the given visitor.
     * 
     * @param node the current node to visit.
     * @param visitor the visitor to use.
     */
    public static void visitNodeDepthFirst(Node node, NodeVisitor visitor) {
        // When enter returns false, nothing inside the node is visited, but exit is still called.
        if (visitor.enter(node)) {
            // A false result skips only this node's observations; its children are still visited.
            if (visitor.visit(node.getTopologyObject())) {
                for (Observation observation : node.getObservations()) {
                    visitor.visit(observation);
                }
            }

            for (Node child : node.getChildren()) {
                visitNodeDepthFirst(child, visitor);
            }
        }

        // Called for every node entered, so a visitor can keep its own nesting count balanced.
        visitor.exit(node);
    }

}
