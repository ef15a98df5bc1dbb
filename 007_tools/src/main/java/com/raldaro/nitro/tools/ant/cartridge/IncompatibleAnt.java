package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Incompatible;
import com.raldaro.nitro.service.cartridge.api.Relationship;

/**
 * This class is for capturing an ant definition of incompatible in cartridge.
 *
 */
public class IncompatibleAnt extends RelationshipAnt {
	@Override
	public Relationship getRelationship() {
		// Builds a new Incompatible on every call from the current name, version and match
		// attributes.
		return new Incompatible(name, getVersionName(), match);
	}

	public String getType() {
		return "Incompatible";
	}
}
