package com.raldaro.nitro.model.canonical;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.io.Externalizable;
import java.util.Collection;
import java.util.List;

/**
 * A canonical 'Node' representation for data points in the Nitro system. It
 * contains a single topology object (which may be a 'shadowed' topology object
 * logically represented as a single level mutator/accessor from the
 * 'parent topology object'). Each node may contain one or more additional
 * child nodes. Each node may also contain zero or more observations. Nodes may be 
 * then characterized as processed and raw. A processed node is an aggregate of more one node with raw data. Developers
 * need to be aware how to handle these node types.
 */
public interface Node extends Externalizable
{
	/**
	 * Gets the topology object represented by this node.
	 *
	 * @return the represented topology object
	 */
	TopologyObject getTopologyObject();

	/**
	 * Assign a {@code TopologyObject} instance to the current node.
	 * @param topoObj the instance to assign
	 */
	void setTopologyObject(TopologyObject topoObj);

	/**
	 *  Retrieves an "ordered" list of children.
	 */
	List<Node> getChildren();

	/**
	 * Retrieves the parent node, or null if this node lacks a parent.
	 */
	Node getParent();

	/**
	 * Sets the parent node of this containment node.
	 */
	void setParent(Node node);

	/**
	 * get the collection of observations set on this particular node
	 * @return could be empty but never null
	 */
	Collection<Observation> getObservations();
}
