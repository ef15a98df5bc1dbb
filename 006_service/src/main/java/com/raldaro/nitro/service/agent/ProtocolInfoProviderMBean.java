package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.agent.spi.ServerProtocolInfoProvider;

import java.net.SocketAddress;
import java.util.Collection;

import javax.management.ObjectName;

import org.jboss.ha.jmx.HAServiceMBean;

/**
 * Mbean supporting exchange of the protocol end point information between the instances in the cluster
 * 
 */
public interface ProtocolInfoProviderMBean extends HAServiceMBean {
    /**
     * Cluster partition used to share end points between instances.
     */
    void setClusterPartitionService(ObjectName clusterPartitionMBeanName);
    
    Collection<SocketAddress> getEndPoints(ServerProtocolInfoProvider.ProtocolId protocolId);
    
    /**
     * Diagnostic variants take the protocol by name instead of ProtocolId.
     */
    Collection<SocketAddress> diagnosticGetPrimaryEndPoints(String protocolName);
    
    Collection<SocketAddress> diagnosticGetAllEndPoints(String protocolName);
}
