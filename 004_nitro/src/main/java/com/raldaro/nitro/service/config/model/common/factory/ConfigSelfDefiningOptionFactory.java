/*
 * Makes ConfigSelfDefiningOption variables, each given a new ConfigType of code 12 that is linked
 * back to this factory. Unlike the type-aware factories, it keeps no type of its own, and it
 * ignores its arguments.
 */
package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigSelfDefiningOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class ConfigSelfDefiningOptionFactory extends
		ConfigVariableFactory {

	@SuppressWarnings("unused")
	private ConfigSelfDefiningOptionFactory() {
		this(null);
	}

	public ConfigSelfDefiningOptionFactory(String name) {
		super(name, null);
	}

	@Override
	public ConfigVariable make(Object[] args) {
		return new ConfigSelfDefiningOption()
				.setConfigType(new ConfigType(12)
						.setFactory(this));
	}

}
