/*
 * Runs one upgrade from a source version to a target version. execute asks the subclass for a
 * per-step context, runs every task in list order against that context, and then calls
 * upgradeComplete. If anything in the loop or in upgradeComplete throws, execute calls
 * upgradeFailed with the same context and then rethrows. An UpgradeException is rethrown
 * unchanged. Any other exception is wrapped in one that names both versions.
 */
package com.raldaro.nitro.upgrade;

import java.util.List;

public abstract class AbstractUpgradeStep<C extends UpgradeStepContext, T extends UpgradeTask<C>, G extends GlobalUpgradeContext> implements UpgradeStep<G>
{
    private Version mFrom;
    private Version mTo;
    private List<T> mTasks;

    public List<T> getTasks()
    {
        return mTasks;
    }

    public void setTasks(List<T> tasks)
    {
        mTasks = tasks;
    }

    @Override
    public Version getVersionFrom()
    {
        return mFrom;
    }

    public void setStringVersionFrom(String from)
    {
        mFrom = new Version(from);
    }

    @Override
    public Version getVersionTo()
    {
        return mTo;
    }

    public void setStringVersionTo(String to)
    {
        mTo = new Version(to);
    }

    public abstract C prepareForUpgrade(G globalContext) throws UpgradeException;

    public abstract void upgradeComplete(C context, G globalContext) throws UpgradeException;

    public abstract void upgradeFailed(C context, Exception e) throws UpgradeException;

    @Override
    public final void execute(G globalContext) throws UpgradeException
    {
        // This call is outside the try block, so if preparation fails, upgradeFailed is not called
        // and there is no context to hand it.
        C context = prepareForUpgrade(globalContext);
        try
        {
            for (T task : mTasks)
            {
                task.execute(context);
            }
            // This call is inside the try block, so if completion fails (for example, a failed
            // commit), upgradeFailed also runs.
            upgradeComplete(context, globalContext);
        }
        catch (UpgradeException ue)
        {
            upgradeFailed(context, ue);
            throw ue;
        }
        catch (Exception e)
        {
            upgradeFailed(context, e);
            throw new UpgradeException("Upgrade step for transition from version "
                                       + mFrom
                                       + " to version "
                                       + mTo
                                       + " failed.", e);
        }
    }
}
