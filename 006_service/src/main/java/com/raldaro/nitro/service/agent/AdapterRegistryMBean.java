/*
 * Management contract for an adapter registry. It extends the adapter manager contract with
 * instance activation, protocol handler registration, per-adapter activation keyed by JMX
 * ObjectName, and deployment records keyed by URL.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.agent.spi.AdapterManager;
import com.raldaro.nitro.service.agent.spi.AgentProtocolHandler;

import java.net.SocketAddress;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.management.ObjectName;

public interface AdapterRegistryMBean extends AbstractNitrogenServiceMBean, AdapterManager {
    boolean getAgentConnectionsAllowed();
    
    void activateInstance();
    
    void deactivateInstance();
    
    boolean isActiveInstance();
    
    void register(AgentProtocolHandler protocolHandler);
    
    void unregister(AgentProtocolHandler protocolHandler);
    
    void activateAdapter(ObjectName adapterObject);
    
    void deactivateAdapter(ObjectName adapterObject);
    
    /**
     * Records the outcome for one deployment URL as a status and a message, together with the
     * ObjectNames involved and a Throwable.
     */
    void addDeploymentInfo(URL url, String status, String message, Collection<ObjectName> mbeans,
			Throwable error);
    
    void deactivateAdapters(URL url);
    
    void removeDeploymentInfo(URL url);
    
    void clearDeploymentInfo();
    
    /**
     * Returns end points for one adapter as String-to-SocketAddress entries, given the caller's
     * Locale.
     */
    Collection<Map.Entry<String, SocketAddress>> getEndPointsInfo(ObjectName adapter, Locale userLocale);
    
    /**
     * The named overload looks up one adapter; the no-argument overload returns a List of
     * AdapterInfo.
     */
    AdapterInfo getAdapterInfo(ObjectName adapterName);
    
    List<AdapterInfo> getAdapterInfo();
}
