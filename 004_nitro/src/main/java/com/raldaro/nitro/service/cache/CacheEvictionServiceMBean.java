/*
 * Management interface that exposes the round-robin eviction cycle and delay, a diagnostic
 * snapshot threshold and a read-only eviction count, on top of the monitor MBean operations.
 */
package com.raldaro.nitro.service.cache;

import com.raldaro.nitro.service.monitor.AbstractMonitorMBean;

public interface CacheEvictionServiceMBean extends AbstractMonitorMBean
{
	public long getRoundRobinEvictionCycle();
	public void setRoundRobinEvictionCycle(long roundRobinEvictionCycle);

	public long getRoundRobinEvictionDelay();
	public void setRoundRobinEvictionDelay(long roundRobinEvictionDelay);

	public int getDiagnosticSnapshotThreshold();
	public void setDiagnosticSnapshotThreshold(int diagnosticSnapshotThreshold);

	public int getNumEvictions();
}
