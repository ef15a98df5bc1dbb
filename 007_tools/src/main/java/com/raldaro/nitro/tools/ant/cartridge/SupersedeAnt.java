/*
 * A supersede relationship built from the name, the version name with its build id, and the match
 * type.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Relationship;
import com.raldaro.nitro.service.cartridge.api.Supersede;

public class SupersedeAnt extends IncompatibleAnt
{
	@Override
	public Relationship getRelationship()
	{
		return new Supersede(name, getVersionName(), match);
	}

	@Override
	public String getType()
	{
		return "Supersede";
	}
}
