/*
 * Links one topology object into a tree, with child nodes, a parent link and the observations
 * recorded against that object. Children and observations are created lazily on first read, so
 * callers add to the returned collections directly. writeExternal and readExternal define the
 * stream form: topology object, children, then observations. The parent link is never written;
 * reading a node instead points each of its children back at that node.
 */
package com.raldaro.nitro.model.canonical.bean;

import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.Observation;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.topology.TopologyObjectReference;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NodeImpl
    implements Node
{
    protected TopologyObject mTopologyObject;
    /**
     * Null marks a root; this field is not streamed, and readExternal sets it on the children it
     * restores.
     */
    protected Node mParent = null;
    protected List<Node> mChildren = null;
    protected Collection<Observation> mObservations = null;

    /**
     * @see com.raldaro.nitro.model.canonical.Node#getTopologyObject()
     */
    public TopologyObject getTopologyObject() {
        return mTopologyObject;
    }

    /**
     * @see com.raldaro.nitro.model.canonical.Node#setTopologyObject(TopologyObject)
     */
    public void setTopologyObject(TopologyObject newTopologyObject) {
        mTopologyObject = newTopologyObject;
    }

    /**
     * @see com.raldaro.nitro.model.canonical.Node#getChildren()
     */
    public List<Node> getChildren() {
        // Built on first access, so the getter never returns null and later calls return the same
        // list.
        if (mChildren == null) {
            mChildren = new ArrayList<Node>();
        }
        return mChildren;
    }

    /**
     * Return the parent of this node, or null if this is a root node.
     *
     * @return Node
     * @see com.raldaro.nitro.model.canonical.Node#getParent()
     */
    public Node getParent() {
        return mParent;
    }

    /**
     * Sets the parent node.
     *
     * @param newParent The new parent for this node.
     */
    public void setParent(Node newParent) {
        mParent = newParent;
    }

    /**
     * @see com.raldaro.nitro.model.canonical.Node#getObservations()
     */
    public Collection<Observation> getObservations() {
        if (mObservations == null) {
            mObservations = new ArrayList<Observation>();
        }
        return mObservations;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(" (");
        result.append("obj: ");
        result.append(mTopologyObject);
        result.append(", observations: ");
        // Prints the field directly, so it shows "null" if getObservations was never called;
        // children and parent are not printed.
        result.append(mObservations);
        result.append(')');
        return result.toString();
    }

    public void writeExternal(ObjectOutput out)
        throws IOException
    {
        // A null object is written as null; otherwise a TopologyObjectReference wrapping it is
        // written in place of the object itself.
        out.writeObject(mTopologyObject == null ? null : new TopologyObjectReference(mTopologyObject));
        // The order of these writes must match the order of the reads in readExternal.
        out.writeObject(mChildren);
        out.writeObject(mObservations);
    }

    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        // Whatever was written first is cast back to TopologyObject.
        mTopologyObject = (TopologyObject)in.readObject();
        mChildren = (List<Node>)in.readObject();
        mObservations = (Collection<Observation>)in.readObject();
        
        // Restores the parent links that writeExternal omits; the parent of the node being read
        // stays as it was unless its own parent's readExternal sets it.
        if (mChildren != null) {
            for (Node child : mChildren) {
                child.setParent(this);
            }
        }
    }
}
