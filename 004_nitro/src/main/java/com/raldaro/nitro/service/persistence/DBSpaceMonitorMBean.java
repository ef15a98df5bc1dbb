package com.raldaro.nitro.service.persistence;

import com.raldaro.nitro.service.monitor.AbstractMonitorMBean;

import java.util.Map;

public interface DBSpaceMonitorMBean extends AbstractMonitorMBean
{
    /**
     * Schema or owner name. It also filters tables and forms part of the published node name.
     */
    public String getDatabaseName();

    public void setDatabaseName(String databaseName);

    public String getDatabaseType();

    /**
     * Retrieve table sizes from this DBMonitor
     * @return Map of table name to table size.
     */
    public Map<String, Long> retrieveTableSizes();
    
    public long getSpaceCheckPeriod();

    /**
     * Period between space checks, in seconds. It is divided by the monitor period when the
     * service starts, so changes take effect only after a restart.
     */
    public void setSpaceCheckPeriod(long spaceCheckPeriod);
}
