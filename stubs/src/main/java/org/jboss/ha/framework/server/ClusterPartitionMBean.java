// Stand-in for JBoss clustering org.jboss.ha.framework.server.ClusterPartitionMBean (not served by
// any registry): the management interface of a cluster partition service.
package org.jboss.ha.framework.server;

import java.util.Vector;

import org.jboss.ha.framework.interfaces.HAPartition;
import org.jboss.system.ServiceMBean;

public interface ClusterPartitionMBean extends ServiceMBean
{
    String getPartitionName();

    void setPartitionName(String newName);

    String getNodeName();

    Vector getCurrentView();

    HAPartition getHAPartition();
}
