package com.raldaro.nitro.service.persistence;

import com.raldaro.nitro.service.monitor.AbstractMonitorMBean;

/**
 * MBean that manages the Oracle database monitor.
 */
public interface OracleDbMonitorMBean extends AbstractMonitorMBean
{
	/** Returns the name of the database being monitored. */
	String getDatabaseName();
	
	/** Sets the name of the database being monitored. */
	void setDatabaseName(String name);
}
