/*
 * Service-layer operations on cartridges: installing one from a server-side directory string,
 * activating, deactivating and uninstalling it, and listing or looking cartridges up, with queries
 * for dependencies and incompatibilities. Changes report back through DeploymentResult. Lookups
 * return CartridgeInfoSL or CartridgeSL views and report failure with CartridgeException.
 */
package com.raldaro.nitro.service.sl.interfaces.cartridge;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeException;
import com.raldaro.nitro.service.cartridge.api.CartridgeList;
import com.raldaro.nitro.service.cartridge.api.DeploymentResult;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface CartridgeServiceSL extends EntityLookupSupport {
	
	public DeploymentResult installCar(final String cartridgeDirectoryInServer) throws CartridgeException;
	
	/**
	 * Activate, deactivate and uninstall carry the Auditable annotation, while installCar and the
	 * bulk activateCartridges do not.
	 */
	@Auditable
	public DeploymentResult activateCartridge(final String cartridgeName);
	
	@Auditable
	public DeploymentResult deactivateCartridge(final String cartridgeName);
	
	@Auditable
	public void uninstallCartridge(final String cartridgeName) throws CartridgeException;
	
	public List<CartridgeInfoSL> listCartridges() throws CartridgeException;
	
	public List<CartridgeSL> getAllCartridges() throws CartridgeException;
	
	public CartridgeSL getCartridge(final String cartridgeName) throws CartridgeException;
	
	public List<CartridgeInfoSL> getEnabledDependentCartridges(final String cartridgeName) throws CartridgeException;
	
	/**
	 * Two overloads check a set for incompatibilities, one taking cartridge names and one taking a
	 * CartridgeList. The WithoutStatus variant below returns Cartridge objects and declares no
	 * CartridgeException.
	 */
	public List<CartridgeSL> getIncompatibleCartridgesInTheSet(final Collection<String> cartridgeNames) throws CartridgeException;
	
	public List<CartridgeSL> getIncompatibleCartridgesInTheSet(final CartridgeList cartridges) throws CartridgeException;
	
	public Set<Cartridge> getIncompatibleCartridgesInTheSetWithoutStatus(final CartridgeList cartridges);
	
	public List<CartridgeInfoSL> getEnabledIncompatibleCartridges(final String cartridgeName) throws CartridgeException;
	
	public DeploymentResult activateCartridges(final Collection<String> cartridgeNames, final boolean active);
	
	public Set<String> getDependOnCartridges(final Collection<String> cartridgeNames) throws CartridgeException;
}
