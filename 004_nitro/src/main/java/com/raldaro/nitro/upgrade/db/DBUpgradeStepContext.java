/*
 * Per-step state passed to each database task: the shared connection, whether this step tolerates
 * a failed version write, and the storage parameters. DBUpgradeStep.prepareForUpgrade fills all of
 * these in.
 */
package com.raldaro.nitro.upgrade.db;

import com.raldaro.nitro.upgrade.UpgradeStepContext;
import com.raldaro.nitro.util.SQLHelper;

import java.sql.Connection;
import java.util.Map;

public class DBUpgradeStepContext extends UpgradeStepContext
{
    private Connection mConnection;
    /**
     * True only in the step that took the global ignore flag. upgradeComplete checks it when
     * writing the version.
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
