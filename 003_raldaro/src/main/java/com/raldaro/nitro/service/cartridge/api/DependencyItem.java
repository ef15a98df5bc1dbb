package com.raldaro.nitro.service.cartridge.api;

import java.util.List;

/**
 * Interface used to define a Cartridge List item for dependency checking.
 */
public interface DependencyItem extends IdentityItem {

	/**
	 * Get the dependency list for this item.
	 *
	 * @return the list of dependencies.
	 */
	List<Dependency> getDependencies();
}
