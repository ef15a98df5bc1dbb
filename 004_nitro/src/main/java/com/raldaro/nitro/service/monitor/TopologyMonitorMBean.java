/*
 * JMX management interface exposing the monitor's configuration properties and whether monitoring
 * traverses containment.
 */
package com.raldaro.nitro.service.monitor;

import java.util.Properties;

public interface TopologyMonitorMBean extends AbstractMonitorMBean {
    Properties getConfiguration();

    void setConfiguration( Properties configuration );

    boolean isTraverseContainment();

    void setTraverseContainment( boolean traverseContainment );
}
