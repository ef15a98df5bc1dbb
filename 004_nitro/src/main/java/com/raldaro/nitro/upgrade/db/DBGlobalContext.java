/*
 * Shared state for database upgrade steps: the connection every step uses, a one-shot
 * ignore-errors flag and the storage parameters. DBUpgradeStep copies these into each step's
 * context.
 */
package com.raldaro.nitro.upgrade.db;

import com.raldaro.nitro.upgrade.GlobalUpgradeContext;
import com.raldaro.nitro.util.SQLHelper;

import java.sql.Connection;
import java.util.Map;

public class DBGlobalContext implements GlobalUpgradeContext
{
    private Connection mConnection;
    /**
     * The first DBUpgradeStep that reads this flag as true clears it, so it affects only one step.
     */
    private boolean mIgnoreErrors;
    private Map<SQLHelper.StorageParameter, String> mStorageParameters;

    public Connection getConnection()
    {
        return mConnection;
    }

    public void setConnection(Connection connection)
    {
        mConnection = connection;
    }

    public boolean isIgnoreErrors()
    {
        return mIgnoreErrors;
    }

    public void setIgnoreErrors(boolean ignoreErrors)
    {
        mIgnoreErrors = ignoreErrors;
    }

    public Map<SQLHelper.StorageParameter, String> getStorageParameters()
    {
        return mStorageParameters;
    }

    public void setStorageParameters(Map<SQLHelper.StorageParameter, String> storageParameters)
    {
        mStorageParameters = storageParameters;
    }
}
