/*
 * Holds the details gathered for one support bundle, mostly as string properties with paired
 * getters and setters. Queries are added one at a time as strings and read back together as JMX
 * ObjectName values.
 */
package com.raldaro.nitro.service.sl.interfaces.support;

import java.util.ArrayList;
import java.util.Date;

import javax.management.ObjectName;

/**
 * The Support Bundle interface gives access to the Support Bundle information
 */
public interface SupportBundle {

    public abstract String getDescription();

    public abstract void setDescription(String comment);

    public abstract String getUsername();

    public abstract void setUsername(String username);

    public String getArchiveFilename();

    public abstract void setArchiveFilename(String filename);

    /**
     * No setter is declared, so the create time can only come from the implementation.
     */
    public abstract Date getCreateTime();

    public abstract String getBasename();

    public abstract void setBasename(String basename);

    public abstract String getComponentName();

    public abstract void setComponentName(String componentName);

    /**
     * Write-only: the interface declares no matching getter for the config.
     */
    public abstract void setSupportBundleConfig(SupportBundleConfig supportBundleConfig);

    public abstract void addQuery(String query);

    public abstract ArrayList<ObjectName> getQueries();

    public abstract void setMonitoringPolicies(String monitoringPolicies);

    public abstract String getMonitoringPolicies();

    /**
     * Read-only like the create time; no setter is declared.
     */
    public abstract SystemVersionInfo getVersionInfo();

    public abstract String getInstalledCartridges();

    public abstract void setInstalledCartridges(String installedCartridges);


    public abstract String getAuditingLog();

    public abstract void setAuditingLog(String auditingLog);

    public abstract String getDirectoryListing();

    public abstract void setDirectoryListing(String directoryListing);

}
