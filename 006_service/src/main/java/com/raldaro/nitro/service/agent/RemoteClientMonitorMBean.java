/*
 * Marker interface adding no members to the abstract monitor MBean contract.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.monitor.AbstractMonitorMBean;

public interface RemoteClientMonitorMBean extends AbstractMonitorMBean {}
