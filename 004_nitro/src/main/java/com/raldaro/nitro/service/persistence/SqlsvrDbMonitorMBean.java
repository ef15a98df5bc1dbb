/*
 * Management interface adding a readable and writable database name to the base monitor
 * attributes.
 */
package com.raldaro.nitro.service.persistence;

import com.raldaro.nitro.service.monitor.AbstractMonitorMBean;

public interface SqlsvrDbMonitorMBean extends AbstractMonitorMBean
{
    public String getDatabaseName();

    public void setDatabaseName(String name);
}
