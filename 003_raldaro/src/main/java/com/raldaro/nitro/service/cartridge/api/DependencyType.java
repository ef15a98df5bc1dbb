package com.raldaro.nitro.service.cartridge.api;

/**
 * Defines the dependency types that a cartridge can support.
 * <p>
 * The <em>cartridge</em> dependency type indicates that the dependent object is
 * a cartridge.
 * <p>
 * Likewise, the <em>component</em> dependency type indicates that the dependent
 * object is a component.
 */
public enum DependencyType {
	/** Dependency is on a whole cartridge */
	CARTRIDGE,
	
	/** Dependency is a specific cartridge component */
	COMPONENT
}
