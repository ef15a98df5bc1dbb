/*
 * Deprecated subclass of the service-layer not-found exception that passes the message and the
 * missing object's unique id straight to it.
 */
package com.raldaro.nitro.service.topology;

/**
 * @deprecated Use com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException
 */
@Deprecated
public class TopologyObjectNotFoundException extends com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException {

    public TopologyObjectNotFoundException(String message, String objectUniqueId) {
        super(message, objectUniqueId);
    }

}
