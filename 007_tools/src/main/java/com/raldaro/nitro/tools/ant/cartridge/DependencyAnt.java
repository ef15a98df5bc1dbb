package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Dependency;
import com.raldaro.nitro.service.cartridge.api.Relationship;

/**
 * This class is for capturing an ant definition of dependency in cartridge.
 *
 */
public class DependencyAnt extends RelationshipAnt {
	/**
	 * Builds a new Dependency on every call from the current name, version and match attributes.
	 */
	@Override
	public Relationship getRelationship() {
		return new Dependency(name, getVersionName(), match);
	}

	public String getType() {
		return "Dependency";
	}
}
