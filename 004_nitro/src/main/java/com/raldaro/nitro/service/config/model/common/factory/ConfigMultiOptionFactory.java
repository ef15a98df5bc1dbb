/*
 * Produces ConfigMultiOption variables for the option type given at construction. make ignores its
 * arguments and skips setup, so each product gets the type passed to its constructor.
 */
package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigMultiOption;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class ConfigMultiOptionFactory extends
		ConfigVariableTypeAwareFactory {

	@SuppressWarnings("unused")
	private ConfigMultiOptionFactory() {
		this(null, null);
	}

	public ConfigMultiOptionFactory(String name, ConfigOptionType type) {
		super(name, null, 0);
		setType(type);
	}

	@Override
	public ConfigVariable make(Object[] args) {
		return new ConfigMultiOption((ConfigOptionType) getType());
	}

}
