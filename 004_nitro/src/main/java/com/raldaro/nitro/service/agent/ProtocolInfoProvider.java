/*
 * Works out the socket addresses where servers in the cluster accept HTTP or HTTPS connections.
 * getEndPoints builds this node's addresses from a port system property and the bind address.
 * getEndPointsDistributed calls getEndPoints by name through the HA partition, either on the
 * coordinator node alone or on every node, and flattens the per-node results into one list.
 * Standby endpoints are all endpoints minus the primary ones. setClusterPartitionService must
 * supply the partition's object name before any distributed lookup is made. Lookup failures are
 * logged and become empty collections rather than exceptions.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.HostUtils;
import com.raldaro.nitro.service.agent.spi.ServerProtocolInfoProvider;
import com.raldaro.nitro.service.util.MBeanRef;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.management.ObjectName;

import org.jboss.ha.framework.interfaces.HAPartition;
import org.jboss.ha.framework.server.ClusterPartitionMBean;
import org.jboss.ha.jmx.HAServiceMBeanSupport;

/**
 * mbean responsible for obtaining list of ports/addresses
 * of the server end points across the cluster
 */
public class ProtocolInfoProvider extends HAServiceMBeanSupport implements ProtocolInfoProviderMBean, 
                                                                           ServerProtocolInfoProvider {
    private static final LogCategory CAT = LogCategory.getInstance(ProtocolInfoProvider.class);
    private static final String GET_END_POINTS_METHOD_NAME = "getEndPoints";
    /**
     * Remote nodes find getEndPoints by this name and parameter list, so both must stay in step
     * with the public getEndPoints(ProtocolId) signature.
     */
    private static final Class[] GET_END_POINTS_METHOD_SIG = new Class[] { ProtocolId.class };
    private static final String BIND_ADDR_PROPERTY = "jboss.bind.address";
    
    /**
     * Maps each protocol to the system property that holds its port; only HTTP and HTTPS have
     * entries. Any other protocol gets a null property name, so getEndPoints ends up returning an
     * empty list.
     */
    private static final Map<ProtocolId, String> sPortProperties =
        Collections.unmodifiableMap(buildPortProperties());
    
    private MBeanRef<ClusterPartitionMBean> mClusterPartition = new MBeanRef<ClusterPartitionMBean>();
    
    private static Map<ProtocolId, String> buildPortProperties() {
        Map<ProtocolId, String> res = new TreeMap<ProtocolId, String>();
        res.put(ProtocolId.HTTP, "foglight.http.port");
        res.put(ProtocolId.HTTPS, "foglight.https.port");
        return res;
    }

    public void setClusterPartitionService(ObjectName name) {
        mClusterPartition.setObjectName(name);
    }

    private Collection<SocketAddress> getEndPointsDistributed(ProtocolId protocol,
                                                              boolean primaryOnly) {
        // Runs before the try block, so a failure to get the partition reaches the caller instead
        // of being logged.
        final HAPartition partition = mClusterPartition.ref().getHAPartition();
        final Object[] args = new Object[] { protocol };
        try {
            final ArrayList list;                
            if (primaryOnly) {
                // The trailing false is the excludeSelf flag, so the local node can be the one
                // called. Every element of the returned list is one node's answer.
                list = partition.callMethodOnCoordinatorNode(getServiceName().getCanonicalName(), 
                                                             GET_END_POINTS_METHOD_NAME, 
                                                             args, 
                                                             GET_END_POINTS_METHOD_SIG, 
                                                             false);
            } else {
                // Asks every member, including this node, for its endpoints; the list holds one
                // collection per responding node.
                list = partition.callMethodOnCluster(getServiceName().getCanonicalName(), 
                                                     GET_END_POINTS_METHOD_NAME, 
                                                     args, 
                                                     GET_END_POINTS_METHOD_SIG, 
                                                     false);
            }
            final ArrayList<SocketAddress> res = new ArrayList<SocketAddress>(list.size());
            // Assumes each node answered with a Collection of SocketAddress. Any other reply
            // causes a ClassCastException, which is caught below and turns into an empty result.
            for (Collection<SocketAddress> c : (ArrayList<Collection<SocketAddress>>)list) {
                res.addAll(c);
            }
            return Collections.unmodifiableCollection(res);
        } catch (Exception ex) {
            CAT.log("getEndPointsDistributedFailed", String.valueOf(protocol), ex);
            return Collections.emptyList();
        }
    }

    public Collection<SocketAddress> getEndPoints(ProtocolId protocol) {
        try {
            // Integer.getInteger returns null when the property is missing or the name is null,
            // and unboxing that null throws. For example, HTTPS with foglight.https.port=8443
            // gives port 8443, but an unset property ends in the catch and returns an empty list.
            int port = Integer.getInteger(sPortProperties.get(protocol));
            return buildSocketAddresses(getBindAddresses(), port);
        } catch (Exception ex) {
            CAT.errorUnexpected("Unable to determine end points for protocol: " + protocol, ex);
            return Collections.emptyList();
        }
    }

    private static Collection<SocketAddress> buildSocketAddresses(Collection<InetAddress> addresses,
                                                                  int port) {
        Collection<SocketAddress> res = new ArrayList<SocketAddress>(addresses.size());
        for (InetAddress a : addresses) {
            res.add(new InetSocketAddress(a, port));
        }
        return Collections.unmodifiableCollection(res);        
    }

    /**
     * Returns either the single configured bind address or, for a wildcard bind, the addresses
     * supplied by HostUtils.
     */
    private static Collection<InetAddress> getBindAddresses() {
        try {
            Collection<InetAddress> res = new ArrayList<InetAddress>(2);
            // When jboss.bind.address is unset, getByName(null) returns the loopback address, so
            // only loopback endpoints are published.
            InetAddress addr = InetAddress.getByName(System.getProperty(BIND_ADDR_PROPERTY));
            if (addr.isAnyLocalAddress()) {
                res.addAll(HostUtils.getValidInetAddresses());
            } else {
                res.add(addr);
            }
            return Collections.unmodifiableCollection(res);
        } catch (UnknownHostException ex) {
            CAT.errorUnexpected("Unable to determine bind address: " + ex, ex);
            return Collections.emptyList();
        }
    }

    public Collection<SocketAddress> getPrimaryEndPoints(ProtocolId protocol) {
        return getEndPointsDistributed(protocol, true);
    }

    /**
     * Computed as a set difference, so duplicate addresses collapse. For example, all endpoints
     * {A:8080, B:8080} minus primary {A:8080} leaves {B:8080}. The two cluster calls are separate,
     * so cluster membership can change between them.
     */
    public Collection<SocketAddress> getStandbyEndPoints(ProtocolId protocol) {
        Set<SocketAddress> res = new HashSet<SocketAddress>(4);
        res.addAll(getAllEndPoints(protocol));
        res.removeAll(getPrimaryEndPoints(protocol));
        return Collections.unmodifiableCollection(res);
    }

    public Collection<SocketAddress> getAllEndPoints(ProtocolId protocol) {
        return getEndPointsDistributed(protocol, false);
    }

    /**
     * ProtocolId.valueOf needs the exact enum constant name. An unknown name throws
     * IllegalArgumentException to the caller, because it is not caught here.
     */
    public Collection<SocketAddress> diagnosticGetPrimaryEndPoints(String protocol) {
        return getPrimaryEndPoints(ProtocolId.valueOf(protocol));
    }

    public Collection<SocketAddress> diagnosticGetAllEndPoints(String protocol) {
        return getAllEndPoints(ProtocolId.valueOf(protocol));
    }
}
