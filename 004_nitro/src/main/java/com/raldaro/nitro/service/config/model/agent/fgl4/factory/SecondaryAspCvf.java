/*
 * Produces a Secondary ASP table through the same holder-class singleton as PrimaryAspCvf. Its
 * make ignores params and returns a fresh ConfigTable with no columns and only its meta
 * information set, and does not mark the table immutable.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4.factory;

import com.raldaro.nitro.service.config.model.common.factory.ConfigVariableFactory;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class SecondaryAspCvf extends ConfigVariableFactory
{
	private static class Singleton {
		public static final SecondaryAspCvf sInstance = new SecondaryAspCvf();
	}

	public static SecondaryAspCvf getInstance() {
		return Singleton.sInstance;
	}

	public SecondaryAspCvf() {
		super("Secondary ASP", null);
	}

	/*
	 * ConfigVariableFactory methods
	 */

	@Override
	public ConfigVariable make(Object[] params) {
		ConfigTable result = new ConfigTable();

		result.setMetaInformation("SecondaryAsp");

		return result;
	}
}
