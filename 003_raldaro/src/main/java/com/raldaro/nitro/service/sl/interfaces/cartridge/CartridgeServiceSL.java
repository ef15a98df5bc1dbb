package com.raldaro.nitro.service.sl.interfaces.cartridge;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeException;
import com.raldaro.nitro.service.cartridge.api.CartridgeList;
import com.raldaro.nitro.service.cartridge.api.DeploymentResult;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * This interface is part of service layer and allows performing operations on cartridges.
 */
public interface CartridgeServiceSL extends EntityLookupSupport {

    /**
     * Starts installation of the given cartridge archive.
     *
     * @param fileName full cartridge file name, not null
     * @return deployment result with installation status
     * @throws CartridgeException if this cartridge is already installed
     */
    @Deprecated
    DeploymentResult installCar(String fileName) throws CartridgeException;

    /**
     * Starts installation of the given cartridge archive.
     *
     * @param file cartridge file, not null
     * @return deployment result with installation status
     * @throws CartridgeServiceException if this cartridge is already installed
     */
    CartridgeDeploymentResult installCar(File file) throws CartridgeServiceException;

    /**
     * Activates the given cartridge
     * @param cartridgeId - cartridge id the activation type of which we want to have 
     */
    @Deprecated
    DeploymentResult activateCartridge(String cartridgeId);

    /**
     * Enables cartridge
     * @param cartridgeId - cartridge id the enabling of which we want to have 
     */
    CartridgeDeploymentResult enableCartridge(String cartridgeId);

    /**
     * Activates given cartridges.
     *
     * @param cartridges   the cartridge list to install
     * @param deactivation true if using deactivation
     * @return result of the operation
     */
    @Deprecated
    DeploymentResult activateCartridges(Collection<String> cartridges, boolean deactivation);

    /**
     * Activates given cartridges.
     *
     * @param cartridges   the cartridge list to install
     * @param deactivation true if using deactivation
     * @return result of the operation
     */
    CartridgeDeploymentResult enableCartridges(Collection<String> cartridges, boolean deactivation);

    /**
     * Starts uninstallation of the given cartridge.
     *
     * @param cartridgeId cartridge name to uninstall, not null
     * @return deployment result with deactivation status
     */
    @Deprecated
    DeploymentResult deactivateCartridge(String cartridgeId);

    /**
     * Disables the given cartridge.
     * @param cartridgeId cartridge name to uninstall, not null
     * @return deployment result with deactivation status
     */
    CartridgeDeploymentResult disableCartridge(String cartridgeId);

    /**
     * Uninstalls the given cartridge.
     * @param cartridgeId name of the cartridge to uninstall
     * @throws CartridgeException exception with occurred error
     */
    void uninstallCartridge(String cartridgeId) throws CartridgeException;

    /**
     * Returns list of all installed cartridges
     *
     * @return the list of installed and deployed cartridges, not null
     * @throws CartridgeException exception with occurred error
     */
    List<CartridgeInfoSL> listCartridges() throws CartridgeException;

    /**
     * Returns list of all cartridges (installed and deployed but also pending for uninstallation and enable/disable)
     * 
     * @return the list of cartridges, not null
     * @throws CartridgeException if an exception occurs
     */
    List<CartridgeSL> getAllCartridges() throws CartridgeException;
    
    /**
     * Return cartridge with given name
     *
     * @throws CartridgeException exception with occurred error
     * @param cartridgeId name of the cartridge to find
     * @return the found cartridge or null if not found
     */
    CartridgeSL getCartridge(String cartridgeId) throws CartridgeException;

    /**
     * Returns cartridges which are enabled and depend on cartridge with given id. 
     * 
     * @param cartridgeId name of the cartridge to find
     * @return the cartridges not null
     * @throws CartridgeException if an exception occurs
     */
    List<CartridgeInfoSL> getEnabledDependentCartridges(String cartridgeId) throws CartridgeException;
    
    /**
     * Returns all incompatible cartridges for given id set.
     * @param cartridgesId ids of cartridges set where to look for imcompatibilities.
     * @return collection of incompatible cartridges from given id collection
     * @throws CartridgeException if an exception occurs
     */
    List<CartridgeSL> getIncompatibleCartridgesInTheSet(Collection<String> cartridgesId) throws CartridgeException;

    /**
     * Returns all incompatible cartridges for given set.
     *
     * @param cartridges incompatible set of cartridges to find other incompatible cartridges in.
     * @return collection of incompatible cartridges
     * @throws CartridgeException if an exception occurs
     */
    @Deprecated
    List<CartridgeSL> getIncompatibleCartridgesInTheSet(CartridgeList cartridges) throws CartridgeException;

    /**
     * Returns all incompatible cartridges for given set.
     *
     * @param cartridges incompatible set of cartridges to find other incompatible cartridges in.
     * @return collection of incompatible cartridges
     */
    @Deprecated
    Set<Cartridge> getIncompatibleCartridgesInTheSetWithoutStatus(CartridgeList cartridges);

    /**
     * Returns enabled cartridges which are incompatible with cartridge with given id. 
     * 
     * @param cartridgeId name of the cartridge to find
     * @return the cartridges not null
     * @throws CartridgeException if an exception occurs
     */
    List<CartridgeInfoSL> getEnabledIncompatibleCartridges(String cartridgeId) throws CartridgeException;

    /**
     * Returns cartridges which depend on any of cartridges with given ids.
     * 
     * @param cartridgeIds - Returns cartridges that depends (not initially selected will be automatically added) on any of these cartridges.
     * @return The set of cartridges that depends of one/more cartridges from {cartridgeIds}.
     * @throws CartridgeException if an exception occurs
     */
    Set<String> getDependOnCartridges(Collection<String> cartridgeIds) throws CartridgeException;
}
