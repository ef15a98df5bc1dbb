/*
 * Holds a parameter's name and integer type code, both fixed at construction; the private
 * constructor leaves the name null and the code 0.
 */
package com.raldaro.nitro.service.config.model.common.factory;

public class ConfigVariableFactoryParameter {
	@SuppressWarnings("unused")
	private ConfigVariableFactoryParameter() {
		this(null, 0);
	}

	public ConfigVariableFactoryParameter(String name, int type) {
		mName = name;
		mType = type;
	}

	public String getName() {
		return mName;
	}

	public int getTypeCode() {
		return mType;
	}

	private String mName;

	private int mType;
}
