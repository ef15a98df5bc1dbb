/*
 * Base for factories whose products are collections. isCollection reports true, and each subclass
 * must list through getItemTypeList the item types its collection holds.
 */
package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;

import java.util.List;

/**
 * ConfigVariableCollectionFactory
 * 
 * A class for producing configuration variables that fit collection patterns.
 */
public abstract class ConfigVariableCollectionFactory extends
		ConfigVariableFactory {
	public ConfigVariableCollectionFactory(String name,
			ConfigVariableFactoryParameter[] params) {
		super(name, params);
	}

	public abstract List<ConfigType> getItemTypeList();

	@Override
	public boolean isCollection() {
		return true;
	}
}
