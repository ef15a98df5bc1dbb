/*
 * Base for migration actions that run as services: each one registers with the migration service
 * when started and deregisters when stopped. setMigrationService must be called before either
 * lifecycle method, since both use the stored reference. Subclasses call checkInterrupted during
 * long work.
 */
package com.raldaro.nitro.service.migration;

import com.raldaro.nitro.service.AbstractNitrogenService;

public abstract class AbstractFgl4MigrationAction
      extends AbstractNitrogenService
      implements Fgl4MigrationAction, AbstractFgl4MigrationActionMBean
{
    public void setMigrationService(Foglight4MigrationService migrationService)
    {
        mMigrationService = migrationService;
    }

    @Override
    protected void stopService() throws Exception {
        mMigrationService.deregisterMigrationAction(this);

        super.stopService();
    }

    @Override
    protected void startService() throws Exception
    {
        super.startService();

        mMigrationService.registerMigrationAction(this);
    }

    protected void checkInterrupted() throws InterruptedException {
        // Thread.interrupted clears the flag, so the thrown exception becomes the only record of
        // the interrupt.
        if (Thread.interrupted())
            throw new InterruptedException();
    }

    protected Foglight4MigrationService getMigrationService() {
        return mMigrationService;
    }
    // Private interface ////////////////////////////////////////////////////////////////////

    private Foglight4MigrationService mMigrationService;
}
