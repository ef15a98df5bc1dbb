/*
 * Lookup contract for topology types and objects by name alone or by name and version, with the
 * implementation shared through a static holder.
 */
package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;

import java.util.concurrent.atomic.AtomicReference;

public interface SerializationSupport {

    /**
     * Process-wide holder for the implementation; it starts empty, so readers get null until
     * something sets it.
     */
    AtomicReference<SerializationSupport> INSTANCE = new AtomicReference<>();

    TopologyType getType(String typeName);

    TopologyType getType(String typeName, int version);

    TopologyObject getObject(String objectName);

    TopologyObject getObject(String objectName, int version);
}
