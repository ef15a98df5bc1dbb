package com.raldaro.nitro.service.agent.spi;

import java.net.SocketAddress;
import java.util.Collection;

/**
 * Supplies the socket addresses clients use to reach the server instances for a given protocol.
 */
public interface ServerProtocolInfoProvider {

    /**
     * Used to include protocol details for API endpoints that the client can
     * connect to in order to access functionality.
     */
    public static enum ProtocolId {
        /**
         * Plain HTTP endpoint.
         */
        HTTP,
        /**
         * TLS-secured HTTPS endpoint.
         */
        HTTPS
    }

    /**
     * Gets the endpoints for the specified protocol ID to reach the primary
     * AbstractNitrogenServer instance.  In a standalone instance this will be the server.
     * In a high availability instance this will be the address of the VIP
     * as long as a primary or both are online.
     *
     * @param pProtocolId protocol ID to get the endpoint for.
     * @return endpoint to reach the primary server instance.
     */
    public Collection<SocketAddress> getPrimaryEndPoints(ProtocolId pProtocolId);

    /**
     * Gets the endpoints for the specified protocol ID to reach the standby
     * AbstractNitrogenServer instance.
     *
     * @param pProtocolId protocol ID to get the endpoint for.
     * @return endpoint to reach the standby server instance.
     */
    public Collection<SocketAddress> getStandbyEndPoints(ProtocolId pProtocolId);

    /**
     * Gets the endpoints for the specified protocol ID to reach the all
     * the server instances running in the HA framework. Regardless of
     * their status.
     *
     * @param pProtocolId The protocol ID to get the endpoint for.
     * @return endpoints to reach all the server instances.
     */
    public Collection<SocketAddress> getAllEndPoints(ProtocolId pProtocolId);

}
