/*
 * Root of the factory hierarchy. It holds a name and an ordered list of declared parameters, and
 * leaves make to subclasses, which turn an argument array into a ConfigVariable.
 */
package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * ConfigVariableFactory
 * 
 * The abstract ConfigVariableFactory. extended to provide a make
 * method to produce a ConfigVariable, along with some barebones container
 * logic.
 */
public abstract class ConfigVariableFactory {
	public ConfigVariableFactory(String name,
			ConfigVariableFactoryParameter[] params) {
		mName = name;
		// A null parameter array gives an empty list rather than null, so getParameters never
		// returns null.
		int length = (params == null) ? 0 : params.length;
		mParameters = new ArrayList<ConfigVariableFactoryParameter>(length);
		for (int i = 0; i < length; i++) {
			mParameters.add(params[i]);
		}
	}

	public abstract ConfigVariable make(Object[] args);

	public String getName() {
		return mName;
	}

	/**
	 * Returns this so that calls can be chained.
	 */
	public ConfigVariableFactory setName(String name) {
		mName = name;
		return this;
	}

	public List<ConfigVariableFactoryParameter> getParameters() {
		// The internal list itself is returned, so callers that change it change the factory's
		// parameters.
		return mParameters;
	}

	public boolean isCollection() {
		return false;
	}

	private String mName;

	private ArrayList<ConfigVariableFactoryParameter> mParameters;
}
