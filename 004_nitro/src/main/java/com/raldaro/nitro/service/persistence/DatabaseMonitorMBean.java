package com.raldaro.nitro.service.persistence;

import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.nitro.service.monitor.AbstractMonitorMBean;

/**
 * MBean that manages MySQL database monitor.
 */
public interface DatabaseMonitorMBean extends AbstractMonitorMBean
{
	/** Returns the name of the database being monitored. */
	String getDatabaseName();
	
	/** Sets the name of the database being monitored. */
	void setDatabaseName(String name);

    /** Sets the MySQL monitor configuration. */
    void setMySQLConfig(String configText) throws InvalidConfigException;

}
