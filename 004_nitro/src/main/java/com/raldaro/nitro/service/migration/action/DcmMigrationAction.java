/*
 * Migrates one Foglight 4 DCM as a single task. execute skips a DCM that is already completed
 * unless a "force" parameter is present. Otherwise it checks the DCM can be migrated, migrates its
 * monitoring policies and modified registry entries, then creates its topology object, checking
 * for cancellation between the stages. The DCM's transient status text records progress,
 * cancellation or the error.
 */
package com.raldaro.nitro.service.migration.action;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.registry.RegistryEntry;
import com.raldaro.nitro.service.migration.AbstractFgl4MigrationAction;
import com.raldaro.nitro.service.migration.BaseFgl4MigrationTask;
import com.raldaro.nitro.service.migration.Fgl4Dcm;
import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.migration.Fgl4MigrationItem;
import com.raldaro.nitro.service.migration.Fgl4MigrationTask;
import com.raldaro.nitro.service.migration.Fgl4Server;
import com.raldaro.nitro.service.migration.Foglight4MigrationServiceMBean;
import com.raldaro.nitro.service.migration.RegistryMigrationHelper;
import com.raldaro.nitro.service.migration.dcm.Fog4DcmMigManager;
import com.raldaro.nitro.service.registry.RegistryException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class DcmMigrationAction extends AbstractFgl4MigrationAction {

    private static final LogCategory CAT = LogCategory.getInstance(DcmMigrationAction.class);

    @Override
    public String getName() {
        return "migrate-dcm";
    }

    /**
     * Only a DCM target is accepted; it always yields exactly one task.
     */
    public Collection<Fgl4MigrationTask> createTasks(Fgl4MigrationItem target, String comment, Map<String, Object> parameters)
            throws Fgl4MigrationException {
        if (!(target instanceof Fgl4Dcm)) {
            throw new Fgl4MigrationException("Dcm migration has to operate on a DCM");
        }

        Collection<Fgl4MigrationTask> tasks = new ArrayList<Fgl4MigrationTask>(1);

        tasks.add(new BaseFgl4MigrationTask(this, target, comment, parameters));
        return tasks;
    }

    public void execute(Fgl4MigrationTask task) throws Fgl4MigrationException, InterruptedException {
        Fgl4MigrationItem item = task.getTarget();
        assert (item instanceof Fgl4Dcm);
        Fgl4Dcm dcm = (Fgl4Dcm) item;
        try {
            // Any non-null value counts as forcing, regardless of its content.
            boolean forceMigration = (task.getParameter("force") != null);
            if (dcm.isMigrationCompleted() && !forceMigration) {
                task.getLog().complete("DCM " + dcm.getDcmName() + " has already been migrated");
                dcm.setTransientMigrationStatus(null);
                dcm = null;
                return;
            }

            dcm.setTransientMigrationStatus("migration in progress");

            checkDependency(dcm);
            checkInterrupted();

            // Runs before createDcmObject, so the topology object is created only if policy and
            // registry migration did not throw.
            migrateMonitoringPolicies(task, dcm, forceMigration);
            checkInterrupted();

            createDcmObject(task, dcm);

            dcm.setTransientMigrationStatus(null);
            dcm = null;
            return;
        } catch (InterruptedException ie) {
            if (dcm != null) {
                dcm.setTransientMigrationStatus("last attempt was cancelled");
            }
            throw ie;
        } catch (Throwable t) {
            // Unlike cancellation, an error is also logged under "migrationError" before it is
            // rethrown.
            if (dcm != null) {
                dcm.setTransientMigrationStatus("last attempt finished with error: " + t);
            }

            CAT.log("migrationError", dcm.getItemName(), t);

            // Other throwables are wrapped; a Fgl4MigrationException passes through unchanged.
            throw (t instanceof Fgl4MigrationException) ? (Fgl4MigrationException) t : new Fgl4MigrationException(t);
        }
    }

    public void scheduled(Fgl4MigrationTask task) {
        if (task.getTarget() instanceof Fgl4Dcm) {
            ((Fgl4Dcm) task.getTarget()).setTransientMigrationStatus("migration scheduled");
        }
    }

    public void stopped(Fgl4MigrationTask task) {
        if (task.getTarget() instanceof Fgl4Dcm) {
            ((Fgl4Dcm) task.getTarget()).setTransientMigrationStatus(null);
        }
    }

    /**
     * Rejects a clone DCM, a DCM with no agent type (its cartridge is missing) and a DCM whose
     * parent has not completed migration.
     */
    private void checkDependency(Fgl4Dcm dcm) throws Fgl4MigrationException {
        if (dcm.isClone()) {
            throw new Fgl4MigrationException("Cloned DCM type connot be migrated, however you can migrate " + "agent instances of this cloned DCM type once "
                    + dcm.getRootDcm() + " is migrated.");
        }

        if (dcm.getF5AgentType() == null) {
            throw new Fgl4MigrationException("Cartridge supporting the migration of " + dcm + " has not been installed yet");
        } else if (dcm.getParentDcm() != null && !dcm.getParentDcm().isMigrationCompleted()) {
            throw new Fgl4MigrationException("Parent " + dcm.getParentDcm() + " has to migrated first");
        }
    }

    /**
     * Non-throwing check of the agent-type and parent conditions; it does not test for a clone.
     */
    public static boolean isReady(Fgl4Dcm dcm) {
        return dcm.getF5AgentType() != null && (dcm.getParentDcm() == null || dcm.getParentDcm().isMigrationCompleted());
    }

    private void migrateMonitoringPolicies(Fgl4MigrationTask task, Fgl4Dcm dcm, boolean forceMigration) throws Fgl4MigrationException {
        task.getLog().appendLogMessage("Migrating monitoring policy items [Secondary ASPs, and Rules] for DCM " + dcm.getDcmName());

        Fgl4Server f4Server = dcm.getServer();
        Foglight4MigrationServiceMBean migSvc = this.getMigrationService();

        // The manager is closed in the finally block below, whether the check or the migration
        // succeeds or fails.
        Fog4DcmMigManager dcmMigMgr = new Fog4DcmMigManager(f4Server, migSvc);

        try {
            String dcmName = dcm.getDcmName();
            String f5AgentType = dcm.getF5AgentType();
            boolean canMig = dcmMigMgr.canMigrateFog4Dcm(f5AgentType, dcmName, dcm.getVersion());
            if (!canMig) {
                // Thrown inside the try, so it reaches the caller wrapped in a further
                // Fgl4MigrationException.
                throw new Fgl4MigrationException("DCM contains unexpected Asp schema changes. Can NOT migrate this DCM which is incompatible with the corresponding Foglight 5 cartridge.");
            }

            dcmMigMgr.migrateFog4Dcm(f5AgentType, dcmName, dcm.getVersion());
        } catch (Exception e) {
            throw new Fgl4MigrationException(e);
        } finally {
            dcmMigMgr.close();
        }

        task.getLog().appendLogMessage("Migrating registry for DCM " + dcm.getDcmName());
        try {
            // Only entries that differ from the DCM's baseline document are fetched.
            Collection<RegistryEntry> regEntries = dcm.getServer().getRegistry().getModifiedDcmEntries(dcm.getDcmName(), dcm.getBaselineDocument());

            for (RegistryEntry entry : regEntries) {
                try {
                    RegistryMigrationHelper.migrateRegistryEntry(task.getLog(), dcm, entry);
                } catch (RegistryException e) {
                    CAT.log("registryMigrationError", new Object[] { this, entry.getFullReference() }, e);
                    task.getLog()
                            .appendLogMessage("Warning: error encountered while migrating registry entry " + entry.getFullReference() + ". Cause: " + e.getMessage());
                }
            }
        } catch (SQLException e) {
            // Failing to read the registry stops the whole DCM migration.
            throw new Fgl4MigrationException("Fail to retrieve registry for " + dcm, e);
        }
        task.getLog().appendLogMessage("Finished migrating monitoring policies for DCM " + dcm.getDcmName());
    }

    private void createDcmObject(Fgl4MigrationTask task, Fgl4Dcm dcm) throws Fgl4MigrationException {
        task.getLog().appendLogMessage("Creating topology object for DCM " + dcm.getDcmName());

        // Called only to create the object; the returned value is not used.
        dcm.getDcmObj(true);
        task.getLog().appendLogMessage("Finish creating topology object for DCM " + dcm.getDcmName());
    }
}
