/*
 * Topology service exception naming an obsolete object, the property that points to it and the
 * object holding that property; all three are fixed at construction.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

import com.raldaro.nitro.model.topology.TopologyObject;

public class ReferencedObjectObsoleteException extends TopologyServiceException {

	private static final long serialVersionUID = 3710174602878034410L;

	private final TopologyObject mTopologyObject;
	private final String mProperty;
	private final TopologyObject mReferencingObject;

	@SuppressWarnings("JavaDoc")
    public ReferencedObjectObsoleteException(TopologyObject topologyObject, String property, TopologyObject referencingObject) {
        // The message is built from topologyObject's type name, so a null topologyObject throws
        // NullPointerException before any field is set. For type Host and property parent it reads
        // "The object of type Host referenced by property parent is obsolete." The referencing
        // object is not part of the message.
        super("The object of type " + topologyObject.getType().getName() + " referenced by property " + property + " is obsolete.");

        mTopologyObject = topologyObject;
        mProperty = property;
        mReferencingObject = referencingObject;
    }

	@SuppressWarnings("JavaDoc")
	public TopologyObject getTopologyObject() {
		return mTopologyObject;
	}

	@SuppressWarnings("JavaDoc")
	public String getProperty() {
		return mProperty;
	}

	@SuppressWarnings("JavaDoc")
	public TopologyObject getReferencingObject() {
		return mReferencingObject;
	}

}
