/*
 * Ties an embedded database's startup and shutdown to this service's lifecycle, using the socket,
 * host, port, password and grace times supplied through the setters. When the embedded flag is
 * false, both lifecycle methods only delegate to the superclass. Start runs the superclass first
 * and then the database, while stop reverses that order. Startup failures propagate to the caller,
 * but shutdown failures are logged so that the superclass stop still runs.
 */
package com.raldaro.nitro.service.embeddeddb;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.db.EmbeddedDatabaseManager;
import com.raldaro.nitro.service.NitrogenService;
import com.raldaro.nitro.startup.StartupConfig;

public class EmbeddedDbService extends NitrogenService implements EmbeddedDbServiceMBean
{
    private static final LogCategory CAT = LogCategory.getInstance(EmbeddedDbService.class);

    /**
     * true if nitrogen server is using an embedded database
     */
    private boolean mUsingEmbeddedDatabase;

    /** specifies the embedded database socket */
    private String mEmbeddedDatabaseSocket;

    /** the embedded database host */
    private String mDatabaseHost;

    /** the embedded database port */
    private String mDatabasePort;

    /** the embedded database root password */
    private String mDatabasePassword;

    /** how long to wait for the embedded database to startup */
    private long mDatabaseStartupGraceTime;

    /** how long to wait for the embedded database to shutdown */
    private long mDatabaseShutdownGraceTime;


    @Override
    protected String getDisplayName()
    {
        return "Database Lifecycle";
    }

    @Override
    protected void startService() throws Exception
    {
        // The base start runs first; if it throws, the database is never started.
        super.startService();

        if (mUsingEmbeddedDatabase)
        {
            // start the embedded database
            EmbeddedDatabaseManager embeddedDatabaseManager = EmbeddedDatabaseManager.getInstance();
            // The socket name is set on the shared singleton manager before startup, so the
            // startup call uses it.
            embeddedDatabaseManager.setSocketName(mEmbeddedDatabaseSocket);
            // The stored password is passed through StartupConfig.decryptPassword on each start
            // and stop rather than used as stored. Any exception from startup propagates out of
            // startService.
            embeddedDatabaseManager.startup(mDatabaseHost, mDatabasePort, StartupConfig.decryptPassword("root", mDatabasePassword),
                    mDatabaseStartupGraceTime);
        }
    }
    
    @Override
    protected void stopService() throws Exception
    {
        if (mUsingEmbeddedDatabase)
        {
            // shutdown the embedded database
            EmbeddedDatabaseManager embeddedDatabaseManager = EmbeddedDatabaseManager.getInstance();
            try
            {
                // Throwable is caught so that a failed database shutdown cannot prevent
                // super.stopService from running.
                embeddedDatabaseManager.shutdown(mDatabaseHost, mDatabasePort, StartupConfig.decryptPassword("root", mDatabasePassword),
                        mDatabaseShutdownGraceTime);
            }
            catch (Throwable t)
            {
                CAT.log("shutdownEmbeddedDbFailure", t);
            }
        }

        // Runs after the database shutdown, the reverse of the order in startService.
        super.stopService();
    }

    public String getDatabaseHost()
    {
        return mDatabaseHost;
    }

    public void setDatabaseHost(String databaseHost)
    {
        mDatabaseHost = databaseHost;
    }

    public String getDatabasePassword()
    {
        return mDatabasePassword;
    }

    public void setDatabasePassword(String databasePassword)
    {
        mDatabasePassword = databasePassword;
    }

    public String getDatabasePort()
    {
        return mDatabasePort;
    }

    public void setDatabasePort(String databasePort)
    {
        mDatabasePort = databasePort;
    }

    public long getDatabaseStartupGraceTime()
    {
        return mDatabaseStartupGraceTime;
    }

    public void setDatabaseStartupGraceTime(long databaseStartupGraceTime)
    {
        mDatabaseStartupGraceTime = databaseStartupGraceTime;
    }

    public String getEmbeddedDatabaseSocket()
    {
        return mEmbeddedDatabaseSocket;
    }

    public void setEmbeddedDatabaseSocket(String embeddedDatabaseSocket)
    {
        mEmbeddedDatabaseSocket = embeddedDatabaseSocket;
    }

    public boolean isUsingEmbeddedDatabase()
    {
        return mUsingEmbeddedDatabase;
    }

    /**
     * The flag is read at each start and stop call, so it should be set before the service starts.
     */
    public void setUsingEmbeddedDatabase(boolean usingEmbeddedDatabase)
    {
        mUsingEmbeddedDatabase = usingEmbeddedDatabase;
    }

    public long getDatabaseShutdownGraceTime()
    {
        return mDatabaseShutdownGraceTime;
    }

    public void setDatabaseShutdownGraceTime(long databaseShutdownGraceTime)
    {
        mDatabaseShutdownGraceTime = databaseShutdownGraceTime;
    }
}
