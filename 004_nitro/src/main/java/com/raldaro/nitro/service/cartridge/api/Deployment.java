package com.raldaro.nitro.service.cartridge.api;

import java.io.Serializable;

/**
 * Represents how an adapter has deployed. These settings can be used in
 * combinational setting.
 *
 */
public class Deployment implements Serializable {

    /**
     * Tags are bit flags combined with OR. UNDEPLOY_TAG is 0 and sets no bit, so an undeploy is
     * recognised only by DEPLOY_TAG being absent.
     */
    private static final long UNDEPLOY_TAG = 0;

    private static final long DEPLOY_TAG = 1;

    private static final long TRANSIENT_TAG = 2;

    private static final long ENFORCE_DEPENDENCY_TAG = 4;

    private static final long FORCE_TAG = 8;

    private static final long UPGRADE_DEPLOY_TAG = 16;

    private static final long UPGRADE_UNDEPLOY_TAG = 32;

    private static final long UNDEPLOY_PENDING_DEPENDENCY_TAG = 64;

    private static final long UNINSTALL_OLD_VERSION_TAG = 128;

    private static final long STARTUP_DEPLOY_TAG = 256;

    private static final long SHUTDOWN_UNDEPLOY_TAG = 512;

    private final long mTags;

    public static final Deployment FORCE_DEPLOY_ENFORCE_DEPENDENCY =
            new Deployment(DEPLOY_TAG | FORCE_TAG | ENFORCE_DEPENDENCY_TAG);

    public static final Deployment DEPLOY_ENFORCE_DEPENDENCY = new Deployment(
            DEPLOY_TAG | ENFORCE_DEPENDENCY_TAG);

    public static final Deployment DEPLOY = new Deployment(DEPLOY_TAG);

    /**
     * Combined tags are 16 | 1 | 4 = 21, so isUpgradeDeploy, isDeploy and isEnforceDependency are
     * true.
     */
    public static final Deployment UPGRADE_ENFORCE_DEPENDENCY =
            new Deployment(UPGRADE_DEPLOY_TAG | DEPLOY_TAG | ENFORCE_DEPENDENCY_TAG);

    public static final Deployment UPGRADE_DEPLOY = new Deployment(UPGRADE_DEPLOY_TAG
            | DEPLOY_TAG);

    public static final Deployment UPGRADE_REPLACE_DEPLOY = new Deployment(DEPLOY_TAG
            | UPGRADE_DEPLOY_TAG | UNINSTALL_OLD_VERSION_TAG);

    public static final Deployment STARTUP_UPGRADE_REPLACE_DEPLOY = new Deployment(DEPLOY_TAG
            | UPGRADE_DEPLOY_TAG | UNINSTALL_OLD_VERSION_TAG | STARTUP_DEPLOY_TAG);

    public static final Deployment TRANSIENT_DEPLOY =
            new Deployment(TRANSIENT_TAG | DEPLOY_TAG);

    public static final Deployment STARTUP_DEPLOY = new Deployment(STARTUP_DEPLOY_TAG
            | TRANSIENT_TAG | DEPLOY_TAG);

    public static final Deployment SIMPLE_UNDEPLOY = new Deployment(UNDEPLOY_TAG);

    public static final Deployment STARTUP_UPGRADE_UNDEPLOY = new Deployment(
            STARTUP_DEPLOY_TAG | UPGRADE_UNDEPLOY_TAG);

    public static final Deployment UPGRADE_UNDEPLOY = new Deployment(UPGRADE_UNDEPLOY_TAG);

    public static final Deployment CLEAN_UNDEPLOY = new Deployment(FORCE_TAG);

    public static final Deployment TRANSIENT_UNDEPLOY = new Deployment(TRANSIENT_TAG);

    /**
     * Tags are 0 | 32 | 64 = 96. isDeploy is false; isUpgradeUndeploy and
     * isUndeployPendingDependency are true.
     */
    public static final Deployment UNDEPLOY_PENDING_DEPENDENCY =
            new Deployment(UNDEPLOY_TAG | UPGRADE_UNDEPLOY_TAG | UNDEPLOY_PENDING_DEPENDENCY_TAG);

    public static final Deployment SHUTDOWN_UNDEPLOY =
            new Deployment(SHUTDOWN_UNDEPLOY_TAG | TRANSIENT_TAG);
    /**
     * @param tags the deployment tags
     */
    private Deployment(final long tags) {
        mTags = tags;
    }

    /**
     * @return <code>true</code> if newly deployed, <code>false</code> if
     *         newly undeployed.
     */
    public boolean isDeploy() {
        // True for any combination containing bit 1, whatever other tags are set.
        return (mTags & DEPLOY_TAG) != 0;
    }

    /**
     * @return <code>true</code> if upgrade deploy.
     */
    public boolean isUpgradeDeploy() {
        return (mTags & UPGRADE_DEPLOY_TAG) != 0;
    }

    /**
     * @return <code>true</code> if upgrade undeploy.
     */
    public boolean isUpgradeUndeploy() {
        return (mTags & UPGRADE_UNDEPLOY_TAG) != 0;
    }

    /**
     * @return <code>true</code> if the deployment was forced
     */
    public boolean isForceDeploy() {
        return (mTags & FORCE_TAG) != 0;
    }

    /**
     * @return <code>true</code> if the deployment is transient.
     */
    public boolean isTransient() {
        return (mTags & TRANSIENT_TAG) != 0;
    }

    /**
     * @return <code>true</code> if the cartridge should hang-around until
     *         dependencies satify themselves.
     */
    public boolean isUndeployPendingDependency() {
        return (mTags & UNDEPLOY_PENDING_DEPENDENCY_TAG) != 0;
    }

    /**
     * @return <code>true</code> if the cartridge dependencies should be
     *         enforced while installing
     */
    public boolean isEnforceDependency() {
        return (mTags & ENFORCE_DEPENDENCY_TAG) != 0;
    }

    /**
     * @return <code>true</code> if the cartridge with the same name, but earlier
     *         version should be removed
     */
    public boolean isUninstallOlderVersion() {
        return (mTags & UNINSTALL_OLD_VERSION_TAG) != 0;
    }

    /**
     * @return <code>true</code> if during startup or initial synchronization it was deployed.
     */
    public boolean isStartupDeploy() {
        return (mTags & STARTUP_DEPLOY_TAG) != 0;
    }

    /**
     * @return <code>true</code> if during shutdown undeployment it was undeployed.
     */
    public boolean isShutdownUndeploy() {
        return (mTags & SHUTDOWN_UNDEPLOY_TAG) != 0;
    }

    /**
     * Only CascadingDeployment overrides this to return true.
     */
    public boolean isCascadingDeployment() {
        return false;
    }

    /**
     * Returns a new object on every call, carrying the same tags as this one but marked as
     * cascading.
     */
    Deployment getCascadingDeployment() {
        return new CascadingDeployment(this);
    }

    private static class CascadingDeployment extends Deployment {

        private CascadingDeployment(final Deployment deployment) {
            super(deployment.mTags);
        }

        @Override
        public boolean isCascadingDeployment() {
            return true;
        }

    }

}
