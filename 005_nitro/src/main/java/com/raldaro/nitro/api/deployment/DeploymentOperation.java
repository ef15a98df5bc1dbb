package com.raldaro.nitro.api.deployment;

/**
 * Reports whether this operation deploys or undeploys, and whether it upgrades.
 */
public interface DeploymentOperation {

    /**
     * @return Deploying or undeploying
     */
    public boolean isDeploy();
    
    /**
     * @return Is this deployment for an upgrade of existing cartridge? 
     */
    public boolean isForUpgrade(); 
}
