/*
 * Contract for a deployer. Each method receives the cartridge, the component, the artifact file
 * and the Deployment flags, with separate entry points for persistent, transient and startup
 * deployment and for persistent and transient undeployment. Failures surface as
 * CartridgeDeploymentException. The remaining methods report whether an artifact is deployed, list
 * all deployed components and give the default federation deploy type.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.cartridge.deployment.CartridgeComponentDeploymentInfo;

import java.io.File;
import java.util.Set;

public interface DeploymentHandler extends DeployerNames {

    public void deployPersistent(Cartridge cartridge, Component component, File artifact, Deployment deployment)
                                                                                                               throws CartridgeDeploymentException;

    public void undeployPersistent(Cartridge cartridge, Component component, File artifact, Deployment deployment)
                                                                                                                 throws CartridgeDeploymentException;

    public void deployTransient(Cartridge cartridge, Component component, File artifact, Deployment deployment)
                                                                                                               throws CartridgeDeploymentException;

    public void undeployTransient(Cartridge cartridge, Component component, File artifact, Deployment deployment)
                                                                                                                 throws CartridgeDeploymentException;

    public void startupDeploy(Cartridge cartridge, Component component, File artifact, Deployment deployment)
                                                                                                               throws CartridgeDeploymentException;

    public boolean isDeployed(Cartridge cartridge, Component component, File artifact);

    public Set<CartridgeComponentDeploymentInfo> getAllDeployedComponents();

    public FederateDeployType getDefaultFederateDeployType();
}
