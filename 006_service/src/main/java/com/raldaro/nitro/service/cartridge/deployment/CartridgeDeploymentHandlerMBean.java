package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.api.diagnostic.DiagnosticProvider;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.cartridge.api.DeploymentHandler;

/**
 * Management interface of the cartridge deployment handler.
 */
public interface CartridgeDeploymentHandlerMBean
	extends AbstractNitrogenServiceMBean, DiagnosticProvider, DeploymentHandler
{
	/**
	 * Whether cartridges are deployed on federate servers.
	 * @return configured state
	 */
	boolean getDeployOnFederateServers();
	
	/**
	 * Controls whether cartridges are deployed on federate servers.
	 */
	void setDeployOnFederateServers(boolean deployOnFederate);
	
	/**
	 * Whether cartridges are deployed on non-federate servers.
	 */
	boolean getDeployOnNonFederateServers();
	
	void setDeployOnNonFederateServers(boolean deployOnNonFederate);
	
	/**
	 * Read-only here; no setter is offered for this flag.
	 */
	boolean getSupportPre55ClassLoading();
	
	/**
	 * Whether pre-5.5 class loading is applied to cartridges that are not core cartridges.
	 */
	boolean getPre55ClassLoadingForNonCoreCartridges();
	
	/**
	 * Sets whether pre-5.5 class loading is used for non-core cartridges; it pairs with the getter
	 * above.
	 */
	void setPre55ClassLoadingForNonCoreCartridges(boolean pre55ClassLoadingForNonCoreCartridges);
		
	/** 
	 * Get a comma-separated list of cartridges to require pre-Nitrogen 5.5 classloading.
	 */
	String getRequirePre55ClassloadingCartridges();	

	/** 
	 * Set a list of cartridges separated with a comma, which should be required to provide 
	 * pre-Nitrogen 5.5 class loading.
	 * 
	 * @param cartridges a list of cartridges separated with a comma, indicating which cartridge
	 *         needs pre-Nitrogen 5.5 class loading.
	 */				
	void setRequirePre55ClassloadingCartridges(String cartridges);
	
	/** 	
	 * Add a cartridge for pre-Nitrogen 5.5 class loading requirement.
	 * 
	 * @param cartridge service layer cartridge name string
	 */
	
	void addRequirePre55ClassloadingCartridge(String cartridge);	

	/** 	
	 * Remove a cartridge from pre-Nitrogen 5.5 class loading requirement.
	 * 
	 * @param cartridge service layer cartridge name string
	 */
	void removeRequirePre55ClassloadingCartridge(String cartridge);	

	/** 
	 * Get a comma-separated list of cartridges to require classloading separation.
	 */
	String getRequireClassloadingSeparationCartridges();	

	/** 
	 * Set a list of cartridges separated with a comma, which should be required to provide 
	 * classloading separation.
	 * 
	 * @param cartridges a list of cartridges separated with a comma, indicating which cartridge
	 *         needs strict classloading separation.
	 */				
	void setRequireClassloadingSeparationCartridges(String cartridges);
	
	/** 	
	 * Add a cartridge for strict classloading separation requirement.
	 * 
	 * @param cartridge service layer cartridge name string
	 */
	
	void addRequireClassloadingSeparationCartridge(String cartridge);	

	/** 	
	 * Remove a cartridge from strict classloading separation requirement.
	 * 
	 * @param cartridge service layer cartridge name string
	 */
	void removeRequireClassloadingSeparationCartridge(String cartridge);
	
	/**
	 * Get the configured Parent-First class loading packages in a String format.
	 * 
	 * @return configured Parent-First packages
	 */	
	String getParentFirstClassloadingPackages();

	/**
	 * Set the Parent-First class loading packages in a String format.
	 * 
	 * @param packages Parent-First packages to be deployed
	 */
	void setParentFirstClassloadingPackages(String packages);
}
