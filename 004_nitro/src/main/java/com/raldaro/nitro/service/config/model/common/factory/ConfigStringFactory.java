/*
 * Builds ConfigString variables from one "Value" String argument, applying the size limit and type
 * code chosen at construction. The two shorter constructors use the name "String" and a limit of
 * -1, with code 2 unless a code is given.
 */
package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class ConfigStringFactory extends
		ConfigVariableTypeAwareFactory {

	private int mSizeLimit;
	
	public ConfigStringFactory() {
		this("String", -1, 2);
	}
	public ConfigStringFactory(int code) {
		this("String", -1, code);
	}
	
	public ConfigStringFactory(String name, int sizeLimit, int code) {
		super(
				name,
				new ConfigVariableFactoryParameter[] { new ConfigVariableFactoryParameter(
						"Value", 2) }, code);
		
		mSizeLimit = sizeLimit;
	}

	@Override
	public ConfigVariable make(Object[] args) {
		return setup(new ConfigString((String) args[0]).setSizeLimit(mSizeLimit));
	}
}
