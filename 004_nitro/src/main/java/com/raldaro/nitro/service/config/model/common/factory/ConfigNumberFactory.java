/*
 * Builds ConfigNumber variables with type code 4 from one "Value" argument, which may be a String
 * or any Number.
 */
package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.model.common.variables.ConfigNumber;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class ConfigNumberFactory extends ConfigVariableTypeAwareFactory {

	public ConfigNumberFactory() {
		super("Number", new ConfigVariableFactoryParameter[] { new ConfigVariableFactoryParameter(
				"Value", 4) }, 4);
	}

	@Override
	public ConfigVariable make(Object[] args) {
		ConfigNumber configNum = null;
		if (args[0] instanceof String) {
			configNum = new ConfigNumber((String) args[0]);
		} else if (args[0] instanceof Number) {
			configNum = new ConfigNumber((Number) args[0]);
		}
		// Any other argument class, including null, produces no variable, so callers can receive
		// null.
		return (configNum == null) ? null : setup(configNum);
	}
}
