package com.raldaro.nitro.util;

import org.jboss.system.ServiceMBean;

/**
 * MBean interface for DerbyDatabaseInitializer
 *
 */
public interface DerbyDatabaseInitializerMBean extends ServiceMBean {

    /**
     * Returns the resolved database directory path.
     */
    public String getDataBaseDir();

    /**
     * Relative paths resolve against the server home.
     */
    public void setDataBaseDir(String dataBaseDir);

    public String getUser();

    public void setUser(String user);

    /**
     * DDL scripts, using JBoss-relative path names
     *
     * @return ddl scripts to CREATE database
     */
    public String[] getCreationScripts();

    /**
     * List of DDL scripts to use to create the db if it does not exist
     */
    public void setCreationScripts(String[] creationScripts);

    /**
     * When true, startup deletes any existing database and rebuilds it from the scripts.
     */
    public boolean isForceCreate();

    /**
     * Force a creation
     */
    public void setForceCreate(boolean forceCreate);

}
