/*
 * On startup, compares the database schema version with the latest version known to the upgrade
 * controller, then validates, upgrades or stops the server. A matching version is only validated,
 * and failures are logged. An older version is upgraded when upgrades are allowed or developer
 * mode is on. A newer version, or an older one without upgrade permission, stops the server unless
 * version mismatches are ignored. Stopping starts a thread that exits the JVM and makes
 * startService throw.
 */
package com.raldaro.nitro.service.upgrade.db;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.NitrogenService;
import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.upgrade.UpgradeController;
import com.raldaro.nitro.upgrade.UpgradeException;
import com.raldaro.nitro.upgrade.Version;
import com.raldaro.nitro.upgrade.db.DBGlobalContext;
import com.raldaro.nitro.upgrade.db.DatabaseVersionHelper;

import java.sql.Connection;

public class DatabaseUpgradeService extends NitrogenService implements DatabaseUpgradeServiceMBean {
    private static final LogCategory CAT = LogCategory.getInstance(DatabaseUpgradeService.class);
    /**
     * Read once at class load; Boolean.getBoolean is true only when the system property is set to
     * "true", ignoring case.
     */
    private static final boolean DEVELOPER_MODE = Boolean.getBoolean("foglight.cartridge.developer.mode");

    private String mDatasourceJNDIName;
    private String mUpgradeApplicationContext;
    private boolean mPerformRequiredUpgrades;
    
    // indicates whether the service must stop the server if there is a schema version mismatch
    private boolean mIgnoreVersionMismatch;
    
    @Override
    public String getDatasourceJNDIName() {
        return mDatasourceJNDIName;
    }

    @Override
    public void setDatasourceJNDIName(final String datasourceJNDIName) {
        mDatasourceJNDIName = datasourceJNDIName;
    }

    @Override
    public String getUpgradeApplicationContext() {
        return mUpgradeApplicationContext;
    }

    @Override
    public boolean isPerformRequiredUpgrades() {
        return mPerformRequiredUpgrades;
    }

    @Override
    public void setPerformRequiredUpgrades(final boolean performRequiredUpgrades) {
        mPerformRequiredUpgrades = performRequiredUpgrades;
    }

    @Override
    public void setUpgradeApplicationContext(final String upgradeApplicationContext) {
        mUpgradeApplicationContext = upgradeApplicationContext;
    }
    
    @Override
    public boolean isIgnoreVersionMismatch() {
        return mIgnoreVersionMismatch;
    }

    @Override
    public void setIgnoreVersionMismatch(boolean ignoreVersionMismatch) {
        mIgnoreVersionMismatch = ignoreVersionMismatch;
    }
    
    @Override
    protected void startService() throws Exception {
        final Connection conn;
        Version currentVersion;

        try {
            conn = JDBCHelper.getConnection(mDatasourceJNDIName);
        } catch (final Exception e) {
            CAT.log("errorGettingConn");
            CAT.debug("Fatal error connecting to database", e);
            // Records the failed startup in a system property before exiting; a connection failure
            // stops the server even when mismatches are ignored.
            System.setProperty("foglight.internal.startup.status", Boolean.toString(false));
            stopServer(new Exception("Fatal error connecting to database"));
            return; // not reachable, only there to help static analysis
        }

        // The outer try lets the finally release the connection on every path below, including
        // early returns and the exceptions thrown by stopServer.
        try {
            try {
                currentVersion = DatabaseVersionHelper.getCurrentVersion(conn);
            } catch (final UpgradeException e) {
                CAT.log("failedToObtainCurrentVersion", e);
                // Only stop the server if ignoreVersionMismatch is false
                if (!mIgnoreVersionMismatch) {
                    stopServer(e);
                }
                
                // When the version cannot be read and mismatches are ignored, returning here skips
                // validation and upgrades entirely.
                return;
            }

            final UpgradeController<DBGlobalContext> controller = new UpgradeController<DBGlobalContext>(mUpgradeApplicationContext);
            final DBGlobalContext context = new DBGlobalContext();
            // The context carries the open connection into the controller's validate and upgrade
            // steps.
            context.setConnection(conn);
            final Version latestVersion = controller.getLatestVersion();

            if (currentVersion.equals(latestVersion)) {
                CAT.log("databaseVersion", new Object[]{latestVersion});

                try {
                    // A validation failure is only logged, and startup continues.
                    controller.validate(context);
                } catch (final UpgradeException ue) {
                    CAT.log("validationFailed", ue);
                }
            } else if (currentVersion.compareTo(latestVersion) < 0) {
                CAT.log("upgradeRequired", new Object[]{currentVersion, latestVersion});

                if (mPerformRequiredUpgrades || DEVELOPER_MODE) {
                    try {
                        controller.upgrade(currentVersion, latestVersion, context);
                    } catch (final UpgradeException ue) {
                        CAT.log("upgradeFailed", ue);
                        // A failed upgrade always stops the server, regardless of the ignore flag.
                        stopServer(ue);
                    }
                } else {
                    // Only stop the server if ignoreVersionMismatch is false
                    if (!mIgnoreVersionMismatch) {
                        CAT.log("incompatibleVersion", new Object[]{currentVersion, latestVersion});                
                        // With no exception given, stopServer throws a RuntimeException reporting
                        // an incompatible database version.
                        stopServer(null);
                    }
                }
            } else {
                // Remaining case: the database is ahead of the latest version the application
                // knows.
                CAT.log("futureSchemaVersion", new Object[]{currentVersion, latestVersion});
                
                // Only stop the server if ignoreVersionMismatch is false
                if (!mIgnoreVersionMismatch) {
                    stopServer(null);
                }
            }
        } finally {
            JDBCHelper.cleanUp(conn);
        }
    }

    /**
     * Exits the JVM from a separate thread and then throws the given exception,
     * or an incompatible database version error if none is given.
     */
    private void stopServer(final Exception e) throws Exception {
        // The exit runs on its own thread, so this method can still throw to the caller and fail
        // startService.
        final Thread stopServerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing the security manager keeps an installed manager's exit check from
                // vetoing System.exit.
                System.setSecurityManager(null);
                System.exit(111);
            }
        });
        stopServerThread.start();
        if (e != null) {
            throw e;
        } else {
            throw new RuntimeException("Incompatible database version");
        }
    }
}
