// Stand-in for JBoss clustering org.jboss.ha.jmx.HAServiceMBean (not served by any registry):
// the management interface of a service that runs on a cluster partition.
package org.jboss.ha.jmx;

import org.jboss.system.ServiceMBean;

public interface HAServiceMBean extends ServiceMBean
{
    String getPartitionName();

    void setPartitionName(String partitionName);
}
