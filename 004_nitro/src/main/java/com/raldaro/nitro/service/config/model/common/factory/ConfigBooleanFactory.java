/*
 * Builds boolean configuration variables from one "Value" argument, passes the constructor's
 * integral flag to every ConfigBoolean it makes, and attaches the factory's type through setup.
 */
package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.model.common.variables.ConfigBoolean;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class ConfigBooleanFactory extends
		ConfigVariableTypeAwareFactory {

	private boolean mMakeIntegralBooleans;

	public ConfigBooleanFactory(boolean makeIntegralBooleans) {
		super("Boolean", new ConfigVariableFactoryParameter[] { new ConfigVariableFactoryParameter(
				"Value", 3)
		}, 3);

		mMakeIntegralBooleans = makeIntegralBooleans;
	}
	@Override
	public ConfigVariable make(Object[] args) {
		// Accepts either a Boolean or an Integer (non-zero means true); anything else is false.
		boolean value = false;
		// args must hold at least one element; a null first argument leaves the default of false.
		if (args[0] != null) {
			if (args[0] instanceof Boolean) {
				value = (Boolean) args[0];
			} else if (args[0] instanceof Integer) {
				value = (((Integer) args[0]).intValue() != 0);
			}
		}
		return setup(new ConfigBoolean(value).setIntegral(mMakeIntegralBooleans));
	}
}
