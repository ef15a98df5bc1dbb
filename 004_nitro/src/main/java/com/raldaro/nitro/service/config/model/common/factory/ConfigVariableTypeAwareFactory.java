package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

/**
 * ConfigVariableTypeAwareFactory
 *
 * A ConfigVariableFactory that is related to a ConfigType. It knows its
 * intrinsic type so it's easier to construct configuration variable instances of that type.
 * A type code of 0 means no type is created up front.
 */
public abstract class ConfigVariableTypeAwareFactory extends ConfigVariableFactory {
	public ConfigVariableTypeAwareFactory(String name,
			ConfigVariableFactoryParameter[] params, int typeCode) {
		super(name, params);

		// Code 0 leaves the type null; getType builds it later on first use.
		ConfigType type = (typeCode == 0) ? null :
			(new ConfigType(typeCode)).setFactory(this);

		setType(type);
	}

	public ConfigVariableTypeAwareFactory setType(ConfigType type) {
		mType = type;
		// Keeps the code in step with the type so getType can rebuild it later.
		mTypeCode = (type == null) ? 0 : type.getCode();
		return this;
	}

	public ConfigType getType() {
		// Lazily creates a type from the stored code; after setType(null) this gives a type with
		// code 0.
		if (mType == null) {
			mType = (new ConfigType(mTypeCode)).setFactory(this);
		}
		return mType;
	}

	public ConfigVariable setup(ConfigVariable product) {
		return product.setConfigType(getType());
	}

	private ConfigType mType;
	private int mTypeCode;
}
