// Stand-in for JBoss clustering org.jboss.ha.jmx.HAServiceMBeanSupport (not served by any
// registry): a service bound to a cluster partition by name; with a stand-alone partition it
// behaves as a plain service.
package org.jboss.ha.jmx;

import org.jboss.system.ServiceMBeanSupport;

public class HAServiceMBeanSupport extends ServiceMBeanSupport implements HAServiceMBean
{
    private String partitionName = "DefaultPartition";

    public String getPartitionName()
    {
        return partitionName;
    }

    public void setPartitionName(String partitionName)
    {
        this.partitionName = partitionName;
    }
}
