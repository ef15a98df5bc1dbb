package com.raldaro.nitro.service.embeddeddb;

import com.raldaro.nitro.service.NitrogenServiceMBean;

/**
 * Management attributes for the embedded database lifecycle. They must be set before the service
 * starts to take effect.
 */
public interface EmbeddedDbServiceMBean extends NitrogenServiceMBean
{
    /**
     * Get the database host.
     *
     * @return The database host.
     */
    String getDatabaseHost();

    /**
     * Set the database host.
     *
     * @param databaseHost The database Host.
     */
    void setDatabaseHost(String databaseHost);

    /**
     * Get the database password.
     *
     * @return The database password.
     */
    String getDatabasePassword();

    /**
     * Set the database password.
     *
     * @param databasePassword The database password.
     */
    void setDatabasePassword(String databasePassword);

    /**
     * Get the database port.
     *
     * @return The database port.
     */
    String getDatabasePort();

    /**
     * Set the database port.
     *
     * @param databasePort The database port.
     */
    void setDatabasePort(String databasePort);

    /**
     * Get the database startup grace time.  This is the amount of time to wait for the database to start up.
     *
     * @return The database startup grace time.
     */
    long getDatabaseStartupGraceTime();

    /**
     * Set the database startup grace time.  This is the amount of time to wait for the database to start up.
     *
     * @param databaseStartupGraceTime The database startup grace time.
     */
    void setDatabaseStartupGraceTime(long databaseStartupGraceTime);
 
    /**
     * Get the embedded database socket name.
     *
     * @return The embedded database socket name.
     */
    String getEmbeddedDatabaseSocket();

    /**
     * Set the embedded database socket name.
     *
     * @param embeddedDatabaseSocket The embedded database socket name.
     */
    void setEmbeddedDatabaseSocket(String embeddedDatabaseSocket);

    /**
     * Get whether we are using the embedded database.
     *
     * @return True if we are using the embedded database.
     */
    boolean isUsingEmbeddedDatabase();
    
    /**
     * Set whether we are using the embedded database.
     *
     * @param usingEmbeddedDatabase True if we are using the embedded database.
     */
    void setUsingEmbeddedDatabase(boolean usingEmbeddedDatabase);

    /**
     * Get the database Shutdown grace time.  This is the amount of time to wait for the database to shutdown.
     *
     * @return The database shutdown grace time.
     */
    long getDatabaseShutdownGraceTime();

    /**
     * Set the database shutdown grace time.  This is the amount of time to wait for the database to shutdown.
     *
     * @param databaseShutdownGraceTime The database shutdown grace time.
     */
    void setDatabaseShutdownGraceTime(long databaseShutdownGraceTime);
}
