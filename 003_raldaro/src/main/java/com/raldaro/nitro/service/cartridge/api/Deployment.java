/*
 * Describes a deploy or undeploy request as a set of bit flags packed into one long and read
 * through predicate methods. Instances come only from the named constants, which OR together
 * distinct power-of-two tags, and from getCascadingDeployment. That method copies the flags into a
 * subclass that reports itself as cascading. A request counts as a deploy when the DEPLOY bit is
 * set and as an undeploy otherwise.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeDeploymentOperation;

import java.io.Serializable;

public class Deployment implements CartridgeDeploymentOperation, Serializable {
    private static final long serialVersionUID = -5590119752404393629L;
    
    /**
     * Zero sets no bit: undeploy is simply the absence of DEPLOY_TAG, and no predicate tests this
     * tag.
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
    private static final long LICENSE_EXPIRY_TAG = 1024;

    /**
     * Union of tag bits, e.g. FORCE_DEPLOY_ENFORCE_DEPENDENCY is 1|8|4 = 13.
     */
    private final long mTags;

    //combination of deployment methods.
    public static final Deployment FORCE_DEPLOY_ENFORCE_DEPENDENCY = new Deployment(DEPLOY_TAG | FORCE_TAG
                                                                                    | ENFORCE_DEPENDENCY_TAG);
    public static final Deployment DEPLOY_ENFORCE_DEPENDENCY = new Deployment(DEPLOY_TAG | ENFORCE_DEPENDENCY_TAG);
        
    public static final Deployment DEPLOY = new Deployment(DEPLOY_TAG);
    
    public static final Deployment UPGRADE_ENFORCE_DEPENDENCY = new Deployment(UPGRADE_DEPLOY_TAG
                                                                               | ENFORCE_DEPENDENCY_TAG | DEPLOY_TAG);

    public static final Deployment UPGRADE_DEPLOY = new Deployment(UPGRADE_DEPLOY_TAG | DEPLOY_TAG);

    public static final Deployment UPGRADE_REPLACE_DEPLOY = new Deployment(UNINSTALL_OLD_VERSION_TAG
                                                                           | UPGRADE_DEPLOY_TAG | DEPLOY_TAG);
    
    public static final Deployment STARTUP_UPGRADE_REPLACE_DEPLOY = new Deployment(UNINSTALL_OLD_VERSION_TAG
                                                                           | UPGRADE_DEPLOY_TAG | DEPLOY_TAG | STARTUP_DEPLOY_TAG);
    
    public static final Deployment TRANSIENT_DEPLOY = new Deployment(TRANSIENT_TAG | DEPLOY_TAG);
    
    /**
     * 256|2|1 = 259, so a startup deploy is also transient and a deploy.
     */
    public static final Deployment STARTUP_DEPLOY = new Deployment(STARTUP_DEPLOY_TAG | TRANSIENT_TAG | DEPLOY_TAG);
    
    public static final Deployment SIMPLE_UNDEPLOY = new Deployment(UNDEPLOY_TAG);
    
    public static final Deployment STARTUP_UPGRADE_UNDEPLOY = new Deployment(STARTUP_DEPLOY_TAG
                                                                             | UPGRADE_UNDEPLOY_TAG);
    public static final Deployment UPGRADE_UNDEPLOY = new Deployment(UPGRADE_UNDEPLOY_TAG);
    
    /**
     * Only the FORCE bit (8) is set, so isForceDeploy and isForceUndeploy are both true and
     * isDeploy is false.
     */
    public static final Deployment CLEAN_UNDEPLOY = new Deployment(FORCE_TAG);
    
    public static final Deployment TRANSIENT_UNDEPLOY = new Deployment(TRANSIENT_TAG);
    
    /**
     * 64|32 = 96, so isUpgradeUndeploy is true as well; UNDEPLOY_LICENSE_EXPIRY likewise carries
     * the upgrade undeploy bit.
     */
    public static final Deployment UNDEPLOY_PENDING_DEPENDENCY = new Deployment(UNDEPLOY_PENDING_DEPENDENCY_TAG
                                                                                | UPGRADE_UNDEPLOY_TAG);
    public static final Deployment SHUTDOWN_UNDEPLOY = new Deployment(SHUTDOWN_UNDEPLOY_TAG | TRANSIENT_TAG);

    public static final Deployment UNDEPLOY_LICENSE_EXPIRY = new Deployment(LICENSE_EXPIRY_TAG | UPGRADE_UNDEPLOY_TAG);

    /**
     * Private, so outside code can only use the constants or a cascading copy. Deployment does not
     * override equals, so two objects with the same flags are still distinct.
     */
    private Deployment(long tags) {
        this.mTags = tags;
    }

    public boolean isDeploy() {
        return (mTags & DEPLOY_TAG) != 0;
    }

    public boolean isUpgradeDeploy() {
        return (mTags & UPGRADE_DEPLOY_TAG) != 0;
    }

    public boolean isUpgradeUndeploy() {
        return (mTags & UPGRADE_UNDEPLOY_TAG) != 0;
    }

    public boolean isForceDeploy() {
        return (mTags & FORCE_TAG) != 0;
    }

    public boolean isTransient() {
        return (mTags & TRANSIENT_TAG) != 0;
    }

    public boolean isUndeployPendingDependency() {
        return (mTags & UNDEPLOY_PENDING_DEPENDENCY_TAG) != 0;
    }

    public boolean isEnforceDependency() {
        return (mTags & ENFORCE_DEPENDENCY_TAG) != 0;
    }

    public boolean isUninstallOlderVersion() {
        return (mTags & UNINSTALL_OLD_VERSION_TAG) != 0;
    }
    
    public boolean isStartupDeploy() {
    	return (mTags & STARTUP_DEPLOY_TAG) != 0;
    }
    
    public boolean isShutdownUndeploy() {
    	return (mTags & SHUTDOWN_UNDEPLOY_TAG) != 0;
    }

    public boolean isUndeployLicenseExpiry() {
        return (mTags & LICENSE_EXPIRY_TAG) != 0;
    }

    /**
     * Always false here; only CascadingDeployment overrides it to return true.
     */
    public boolean isCascadingDeployment() {
        return false;
    }

    /**
     * Returns a new object on each call with identical flags, so the result is never the same
     * object as the constant it came from.
     */
    Deployment getCascadingDeployment() {
        return new CascadingDeployment(this);
    }

    private static class CascadingDeployment extends Deployment {

        private static final long serialVersionUID = -3907696625036271163L;

        private CascadingDeployment(Deployment deployment) {
            super(deployment.mTags);
        }

        @Override
        public boolean isCascadingDeployment() {
            return true;
        }
    }

    /**
     * Means force without deploy: CLEAN_UNDEPLOY (8) gives true, while
     * FORCE_DEPLOY_ENFORCE_DEPENDENCY (13) gives false because bit 1 is set.
     */
    public boolean isForceUndeploy() {
        return ((mTags & FORCE_TAG) != 0 && (mTags & DEPLOY_TAG) == 0);
    }
}
