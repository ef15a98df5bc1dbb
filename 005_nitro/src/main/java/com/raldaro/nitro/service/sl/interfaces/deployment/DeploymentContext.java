package com.raldaro.nitro.service.sl.interfaces.deployment;

/**
 * 
 * This interface provides various contextual configurations for a deployment.
 * Such configurations include whether forced deployment should be done,
 * if deploy or undeploy should be done as part of the upgrading process, and a few other configurations for deployments.  
 *
 */
public interface DeploymentContext {

    /**
     * Indicates whether to perform a deploy operation. If false, some other
     * operation (like undeploy) will be performed.
     *
     * @return true to indicate deploy operation.
     */
    public boolean isDeploy();

    /**
     * @return true if the deploy should be forced.
     */
    public boolean isForceDeployment();

    /**
     * @return true if the deployment operation is used for upgrading a cartridge.  
     * Upgrading a cartridge requires that both undeploy and deploy be performed.
     */
    public boolean isForUpgrade();

    /**
     * @return the name of the cartridge under operation.
     */
    public String getCartridgeName();

    /**
     * @return the version of the cartridge under operation.
     */
    public String getCartridgeVersion();

    /**
     * @return the domain name of the operated monitoring policies.
     */
    public String getDomainName();
}
