package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.cartridge.api.DeploymentHandler;
import com.raldaro.nitro.service.diagnostic.DiagnosticListener;

/**
 * MBean interface for the cartridge deployment handler MBean.
 */
public interface CartridgeDeploymentHandlerMBean extends AbstractNitrogenServiceMBean, DiagnosticListener, DeploymentHandler {

    /**
     * Whether to deploy always-deploy or federate-only artifacts on a server that is part of a federation.
     * @return whether the artifacts will be deployed on a server that is part of a federation.
     */
    boolean getDeployOnFederateServers();

    /**
     * Sets whether to deploy always-deploy or federate-only artifacts on a server that is part of a federation.
     * {@link #getDeployOnNonFederateServers()} is set to the opposite value.
     * @param deployOnFederateServers whether to deploy always-deploy or federate-only artifacts
     * if the server is part of a federation.
     */
    void setDeployOnFederateServers(boolean deployOnFederateServers);

    /**
     * Whether to deploy always-deploy or non-federate-only artifacts on a standalone server.
     * @return whether the artifacts will be deployed on a standalone server, i.e. a server that is not part of a federation.
     */
    boolean getDeployOnNonFederateServers();

    /**
     * Sets whether to deploy always-deploy or non-federate-only artifacts on a standalone server.
     * @param deployOnNonFederateServers whether the artifacts will be deployed on a standalone server, i.e. a server that is not
     * part of a federation.
     */
    void setDeployOnNonFederateServers(boolean deployOnNonFederateServers);

    /**
     * Is pre-5.5 classloading supported?
     */
    boolean getSupportPre55ClassLoading();
    
    /**
     * Should non-core cartridges be loaded pre-5.5 compatible?
     */
    boolean getPre55ClassLoadingForNonCoreCartridges();

    /**
     * Set whether or not to make non-core cartridges pre-5.5 compatible classloading.
     */
    void setPre55ClassLoadingForNonCoreCartridges(boolean deployNonCoreCartridgePre55Compatible);

    /**
     * Get the list of cartridges that require pre-5.5 classloading.
     * @return a list of cartridge IDs in regex separated by ';'.
     */
    String getRequirePre55ClassloadingCartridges();

    /**
     * Set the list of cartridges that require pre-5.5 classloading.
     * @param cartridgeIds a list of cartridge IDs in regex separated by ';'.
     * Set to empty to clear the list.
     */
    void setRequirePre55ClassloadingCartridges(String cartridgeIds);

    /**
     * Add a cartridge to the list that requires pre-5.5 classloading.
     * @param cartridgeId a cartridge ID in regex.
     */
    void addRequirePre55ClassloadingCartridge(String cartridgeId);

    /**
     * Remove a cartridge from the list that requires pre-5.5 classloading.
     * Nothing will happen if the cartridge is not in the list.
     * @param cartridgeId a cartridge ID in regex.
     */
    void removeRequirePre55ClassloadingCartridge(String cartridgeId);

    /**
     * Get the list of cartridges that require classloading separation.
     * @return a list of cartridge IDs in regex separated by ';'.
     */
    String getRequireClassloadingSeparationCartridges();

    /**
     * Set the list of cartridges that require classloading separation.
     * @param cartridgeIds a list of cartridge IDs in regex separated by ';'.
     * Set to empty to clear the list.
     */
    void setRequireClassloadingSeparationCartridges(String cartridgeIds);

    /**
     * Add a cartridge to the list that requires classloading separation.
     * @param cartridgeId a cartridge ID in regex.
     */
    void addRequireClassloadingSeparationCartridge(String cartridgeId);

    /**
     * Remove a cartridge from the list that requires classloading separation.
     * Nothing will happen if the cartridge is not in the list.
     * @param cartridgeId a cartridge ID in regex.
     */
    void removeRequireClassloadingSeparationCartridge(String cartridgeId);

    /**
     * Get the list of packages whose classes are loaded from the parent classloader first.
     * @return a list of package names separated by ';'.
     */
    String getParentFirstClassloadingPackages();

    /**
     * Set the list of packages whose classes are loaded from the parent classloader first.
     * @param packageNames a list of package names separated by ';'.
     * Set to empty to clear the list.
     */
    void setParentFirstClassloadingPackages(String packageNames);
    
}
