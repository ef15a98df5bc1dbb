/*
 * Wraps an AgentAdapterService to report the port of its "JavaEE-Cartridge" endpoint. getJ2EEPort
 * returns that port as a decimal string, or null when no endpoint entries exist or the address is
 * not an InetSocketAddress.
 */
package com.raldaro.nitro.wcf.type.agentproperties;

import com.raldaro.nitro.service.sl.interfaces.agent.AgentAdapterService;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public class AgentAdapterServiceWrapper {
    private AgentAdapterService mAdapterService;

    public AgentAdapterServiceWrapper(AgentAdapterService adapterService) {
        this.mAdapterService = adapterService;
    }

    @SuppressWarnings("unchecked")
    public String getJ2EEPort() {
        Collection<Map.Entry<String, SocketAddress>> endPointsInfo = this.mAdapterService.
                getEndPointsInfo("JavaEE-Cartridge", Locale.getDefault());

        if (endPointsInfo == null || endPointsInfo.size() == 0) {
            return null;
        }

        // With several entries only the first in the collection's iteration order is used.
        SocketAddress address = ((Map.Entry<String, SocketAddress>) endPointsInfo.
                toArray()[0]).getValue();
        if (!(address instanceof InetSocketAddress)) {
            return null;
        }

        InetSocketAddress socketAddress = (InetSocketAddress) address;

        // A port of 8080 is returned as "8080".
        return String.valueOf(socketAddress.getPort());
    }
}
