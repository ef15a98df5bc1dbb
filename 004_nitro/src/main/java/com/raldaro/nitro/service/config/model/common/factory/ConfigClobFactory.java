/*
 * Builds ConfigClob variables from one "Value" argument declared with parameter code 2, while the
 * type attached through setup has code 17.
 */
package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.model.common.variables.ConfigClob;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class ConfigClobFactory extends
		ConfigVariableTypeAwareFactory {

	public ConfigClobFactory() {
		super(
				"Clob",
				new ConfigVariableFactoryParameter[] { new ConfigVariableFactoryParameter(
						"Value", 2) }, 17);
	}

	@Override
	public ConfigVariable make(Object[] args) {
		// The cast throws ClassCastException when args[0] is not a String; a null element passes
		// through.
		return setup(new ConfigClob((String) args[0]));
	}

}
