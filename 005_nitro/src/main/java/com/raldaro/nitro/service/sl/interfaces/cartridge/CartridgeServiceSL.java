package com.raldaro.nitro.service.sl.interfaces.cartridge;

import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeList;
import com.raldaro.nitro.service.cartridge.api.DeploymentResult;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Cartridge service provides management of cartridge lifecycle.
 * 
 */
public interface CartridgeServiceSL extends EntityLookupSupport {

    /**
     * Installs (but does not activate) the cartridge into NitroCore. Ignores (returning task successful status) installation
     * if cartridge with the same name and version has already been installed.
     * <p>
     * Because previous implementation of this method could have thrown an exception if cartridge in the participating index
     * did not match {@link ICartridgeIdentifier}, the method may throw an exception if cartridge is installed in NitroCore
     * until the incompatibility is addressed (such as in case of name and/or version mismatch).
     * <p>
     * Return deployment result for the cartridge install task.
     * 
     * @param cartridgeFile file with a car (or zipped cartridge) contents
     * @return cartridge deployment result
     * @throws {@link CartridgeServiceException}
     */
    CartridgeDeploymentResult installCar(File cartridgeFile) throws CartridgeServiceException;
    
    /**
     * Installs the cartridge into NitroCore and activates a task for performing the installation.
     * Returns deployment result for the cartridge install task.
     * @param carFileName car file name
     * @return deployment result
     * @throws {@link CartridgeServiceException}
     * @deprecated
     */
    @Deprecated
    DeploymentResult installCar(String carFileName) throws CartridgeServiceException;
    
    /** 
     * Enables cartridge contents for runtime use.
     * Returns deployment result for the cartridge enable task.
     * @param name cartridge name
     * @return deployment result
     */
    CartridgeDeploymentResult enableCartridge(String name);

    /**
     * Activates a task for enabling cartridge contents for runtime use.
     * Returns deployment result for the cartridge activate task.
     * @param name cartridge name
     * @return	deployment result
     * @deprecated
     */
    @Deprecated
    DeploymentResult activateCartridge(String name);
    
    /**
     * Enables cartridge(s) contents for runtime use.
     * Returns deployment result for the cartridge enable task.
     * @param names collection of cartridges to be enabled
     * @param enableDependencies enables all dependent cartridges
     * @return	deployment result
     */
    CartridgeDeploymentResult enableCartridges(Collection<String> names, boolean enableDependencies);

    /**
     * Activates a task for enabling cartridge(s) contents for runtime use.
     * Returns deployment result for the cartridge enable task.
     * @param names collection of cartridges to be enabled
     * @param enableDependencies enables all dependent cartridges
     * @return	deployment result
     * @deprecated
     */
    @Deprecated
    DeploymentResult activateCartridges(Collection<String> names, boolean enableDependencies);

    /** 
     * Disables cartridge contents for runtime use.
     * Returns deployment result for the cartridge disable task.
     * @param name cartridge name
     * @return	deployment result
     */
    CartridgeDeploymentResult disableCartridge(String name);

    /**
     * Activates a task for disabling cartridge contents for runtime use.
     * Returns deployment result for the cartridge deactivate task.
     * @param name cartridge name
     * @return	deployment result
     * @deprecated
     */
    @Deprecated
    DeploymentResult deactivateCartridge(String name);

    /**
     * Does the full uninstallation of the cartridge, by disabling and uninstalling in synchronous fashion,
     * and does not return any deployment result.
     * @param name cartridge name
     * @throws {@link CartridgeServiceException}
     */
    void uninstallCartridge(String name) throws CartridgeServiceException;

    /**
     * Returns a list of summary info about installed cartridges.
     * @return	installed cartridges
     * @throws {@link CartridgeServiceException}
     */
    List<CartridgeInfoSL> listCartridges() throws CartridgeServiceException;

	/**
	 * Returns a list of all cartridges.
	 * @return	all cartridges.
	 * @throws CartridgeServiceException
	 */
	List<CartridgeSL> getAllCartridges() throws CartridgeServiceException;

	/**
	 * Returns cartridge information.
	 * @param name	cartridge name
	 * @return	cartridge
	 * @throws CartridgeServiceException
	 */
    CartridgeSL getCartridge(String name) throws CartridgeServiceException;

    /**
     * Returns dependant cartridges. 
     * Will return empty list if no cartridges present on the dependency list.
     * @param cartridgeName for which the dependant cartridges are required.
     * @return List of cartridge info
     * @throws {@link CartridgeServiceException}
     */
	List<CartridgeInfoSL> getEnabledDependentCartridges(String cartridgeName) throws CartridgeServiceException;
	
	/**
	 * Returns known incompatibile cartridges; these cartridges have omitted cartridge dependencies and/or are in "Bad" state which
	 * may or may not be related to incompatibility issues.
	 * Returns empty list if no incompatible cartridges present.
	 * 
	 * @param cartridgesToBeInspected 
	 * @return list of installed cartridges known to be incompatible with the specified cartridge list
	 * @throws {@link CartridgeServiceException}
	 */
	@Deprecated
	List<CartridgeSL> getIncompatibleCartridgesInTheSet(CartridgeList cartridgesToBeInspected) throws CartridgeServiceException;
	
	/**
	 * Returns known incompatibile cartridges; these cartridges have omitted cartridge dependencies and/or are in "Bad" state which
	 * may or may not be related to incompatibility issues.
	 * Returns empty list if no incompatible cartridges present.
	 * 
	 * @param cartridgesToBeInspected 
	 * @return list of installed cartridges known to be incompatible with the specified cartridge list
	 * @throws {@link CartridgeServiceException}
	 */
	List<CartridgeSL> getIncompatibleCartridgesInTheSet(Collection<String> cartridgesToBeInspected) throws CartridgeServiceException;

	/**
	 * Returns incompatibile cartridges with respect to the specified set, without any indication of cartridge status. These cartridges have omitted cartridge dependencies.
	 * Caller must verify that the specified set is itself valid (such as getting rid of "Bad" cartridges) before calling this method, in order to avoid false positives.
	 * Returns empty list if no incompatible cartridges present.
	 * 
	 * @param cartridgesToBeInspected 
	 * @return set of installed cartridges known to be incompatible with the specified cartridge list without any indication of cartridge status.
	 */
	@Deprecated
	Set<Cartridge> getIncompatibleCartridgesInTheSetWithoutStatus(CartridgeList cartridgesToBeInspected);
	
	/**
	 * Returns enabled dependencies that are known to be incompatible with the specified cartridge name. Returns empty list if no
	 * incompatible cartridges present. Note: This call does not check for depdendencies that are being enabled within the same request as the cartridgeToBeInspected,
	 * so if the caller needs to take those into consideration, the caller must iterate over these results and make the determination for this condition.
	 * 
	 * @param cartridgeToBeInspected
	 * @return list of dependent cartridges known to be incompatible with the specified cartridge name
	 * @throws {@link CartridgeServiceException}
	 */
	List<CartridgeInfoSL> getEnabledIncompatibleCartridges(String cartridgeToBeInspected) throws CartridgeServiceException;
	
	/**
	 * Returns the set of enabled non-dependencies that are dependencies of the given cartridge names.
	 * 
	 * @param names	to beinspected for non-dependencies
	 * @return	nondependencies of the given names
	 * @throws CartridgeServiceException
	 */
	Set<String> getDependOnCartridges(Collection<String> names) throws CartridgeServiceException;
}
