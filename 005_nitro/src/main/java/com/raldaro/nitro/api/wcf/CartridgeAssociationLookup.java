package com.raldaro.nitro.api.wcf;

import com.raldaro.nitro.api.CoreService;
import com.raldaro.nitro.service.sl.interfaces.cartridge.IdentitySL;

/**
 * Looks up the cartridge associated with a module.
 */
@CoreService
public interface CartridgeAssociationLookup {	
	/**
	 * Resolves a module name to its associated cartridge identity.
	 */
	IdentitySL getAssociatedCartridgeForModule(String moduleName);								
}
