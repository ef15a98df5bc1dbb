/*
 * Database upgrade step. Each run gets a fresh context that shares the global connection. After
 * all tasks succeed, it records the target version in the database and commits. If a task or the
 * completion fails, it rolls back the connection.
 */
package com.raldaro.nitro.upgrade.db;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.upgrade.AbstractUpgradeStep;
import com.raldaro.nitro.upgrade.UpgradeException;

import java.sql.SQLException;

public class DBUpgradeStep extends AbstractUpgradeStep<DBUpgradeStepContext, DBUpgradeTask, DBGlobalContext>
{
    private static final LogCategory CAT = LogCategory.getInstance(DBUpgradeStep.class);

    @Override
    public DBUpgradeStepContext prepareForUpgrade(DBGlobalContext globalContext) throws UpgradeException
    {
        DBUpgradeStepContext context = new DBUpgradeStepContext();
        context.setConnection(globalContext.getConnection());
        context.setStorageParameters(globalContext.getStorageParameters());
        // The ignore flag moves from the global context to this step only. Clearing it makes every
        // later step fail normally.
        if (globalContext.isIgnoreErrors())
        {
            context.setIgnoreErrors(true);
            globalContext.setIgnoreErrors(false);
        }

        return context;
    }

    @Override
    public void upgradeComplete(DBUpgradeStepContext context, DBGlobalContext globalContext) throws UpgradeException
    {
        try
        {
            DatabaseVersionHelper.setCurrentVersion(context.getConnection(), getVersionTo());
        }
        catch (UpgradeException e)
        {
            // A failed version write is tolerated only for the step that took the ignore flag.
            if (!context.isIgnoreErrors())
            {
                throw e;
            }

            CAT.ignoreException("Failed to set version", e);
            CAT.log("ignoringSetVersionError");
        }

        try
        {
            // The commit comes after the version write, so the task changes and the recorded
            // version become durable together.
            context.getConnection().commit();
        }
        catch (SQLException sqle)
        {
            CAT.log("commitFailed", sqle);
            throw new UpgradeException("Commit failed.", sqle);
        }
    }

    @Override
    public void upgradeFailed(DBUpgradeStepContext context, Exception e)
    {
        // Rolls back this step's uncommitted work. Changes that earlier steps committed stay in
        // place.
        JDBCHelper.rollback(context.getConnection());
    }
}
