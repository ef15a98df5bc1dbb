/*
 * Composite variable holding an ordered list of member variables under a given type, with field
 * type STRUCT; it is marked initialized at construction even with no members.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.LinkedList;
import java.util.List;

public class ConfigStruct extends ConfigVariable {
	private LinkedList<ConfigVariable> mList;
	
	private ConfigStruct() {
		this(null);
	}
	
	public ConfigStruct(ConfigType type) {
		mList = new LinkedList<ConfigVariable>();
		setInitialized();
		setConfigType(type);
		setConfigFieldType(ConfigFieldType.STRUCT);
	}
	
	public List<ConfigVariable> getList() {
		// Returns the live list, which callers edit to add or remove members.
		return mList;
	}
}
