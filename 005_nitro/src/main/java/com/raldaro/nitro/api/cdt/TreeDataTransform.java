package com.raldaro.nitro.api.cdt;

/**
 * Builds a tree by a node stack; every pushNode needs a matching popNode.
 */
public interface TreeDataTransform {
    /**
     * Push a node onto the node stack and set as the current node.
     *
     * @param name name of the node. Must be <code>UTF-8</code> encoded
     */
    void pushNode(String name);

    /**
     * Numeric shortcut for a value in the current node over t1 to t2.
     */
    void processValue(String name, long t1, long t2, double value);

    /**
     *
     * @param name must be <code>UTF-8</code> encoded
     * @param t1
     * @param t2
     * @param value must be one of the acceptable primitive types
     */
    void processValue(String name, long t1, long t2, Object value);

    /**
     * Pops the current node off of the node stack and sets the next lower node as the current
     */
    void popNode();

    /**
     * Complete processing the remaining nodes.
     */
    void finish();
}
