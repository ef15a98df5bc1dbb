/*
 * Holds the root Node of a result tree; CDTDebugUtil casts results to this type to dump them.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.service.agent.spi.DataHolder;

public class CanonicalDataHolder implements DataHolder {
    
    private final Node mNode;
    
    CanonicalDataHolder(Node node) {
        mNode=node;
    }
    
    public Node getNode() {
        return mNode;
    }

}
