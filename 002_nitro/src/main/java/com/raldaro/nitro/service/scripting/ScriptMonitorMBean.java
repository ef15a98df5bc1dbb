/*
 * Management interface for ScriptMonitor: the invocation count and time thresholds, the top-N
 * size, and whether ranking uses time or count.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.service.monitor.AbstractMonitorMBean;

public interface ScriptMonitorMBean extends AbstractMonitorMBean {
	void setLowerCountThreshold(long lowerCountThreshold);
	long getLowerCountThreshold();
	void setLowerTimeThreshold(long lowerTimeThreshold);
	long getLowerTimeThreshold();
	void setReportTopN(int reportTopN);
	int getReportTopN();
	void setReportTopNOnTime(boolean reportTopNOnTime);
	boolean getReportTopNOnTime();
}
