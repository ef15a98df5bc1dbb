/*
 * A single unit of work that a step runs against its per-step context.
 */
package com.raldaro.nitro.upgrade;

public interface UpgradeTask<C extends UpgradeStepContext>
{
    public void execute(C context) throws UpgradeException;
}
