package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.cartridge.api.cdt.CDTProvider;

/**
 * Interface for the MBean that deploys CDT extensions.
 */
public interface CDTDeploymentHandlerMBean extends CDTProvider, SubDeploymentHandlerMBean,
      AbstractExtensionDeploymentHandlerMBean {
	
	/** 
	 * Get the cartridgeId of a cartridge, which registers a CDT with the given CDT name.
	 *  
	 * @param cdtName name of CDT
	 * @param cdtVersion version of CDT
	 * @return the cartridge Id that provides this CDT
	 */
	Identity getCdtCartridgeId(String cdtName, String cdtVersion);
}
