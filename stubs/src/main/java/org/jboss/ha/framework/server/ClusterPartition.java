// Stand-in for JBoss clustering org.jboss.ha.framework.server.ClusterPartition (not served by any
// registry): the partition service, whose partition stands alone with this server (named by the
// host name and the "jboss.bind.address" property) as its only member.
package org.jboss.ha.framework.server;

import java.net.InetAddress;
import java.util.Vector;

import org.jboss.ha.framework.interfaces.HAPartition;
import org.jboss.system.ServiceMBeanSupport;

public class ClusterPartition extends ServiceMBeanSupport implements ClusterPartitionMBean
{
    private String partitionName = "DefaultPartition";
    private HAPartitionImpl partition;

    public String getPartitionName()
    {
        return partitionName;
    }

    public void setPartitionName(String newName)
    {
        partitionName = newName;
    }

    public synchronized String getNodeName()
    {
        return getHAPartitionImpl().getNodeName();
    }

    public Vector getCurrentView()
    {
        return getHAPartitionImpl().getCurrentView();
    }

    public HAPartition getHAPartition()
    {
        return getHAPartitionImpl();
    }

    private synchronized HAPartitionImpl getHAPartitionImpl()
    {
        if (partition == null)
            partition = new HAPartitionImpl(partitionName, localNodeName());
        return partition;
    }

    private static String localNodeName()
    {
        String host;
        try
        {
            host = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            host = "localhost";
        }
        return host + ":" + System.getProperty("jboss.bind.address", "0.0.0.0");
    }
}
