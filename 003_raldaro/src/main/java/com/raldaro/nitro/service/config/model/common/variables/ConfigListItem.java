/*
 * Pairs an optional string name with a config variable to form one entry of a ConfigList; both
 * fields are plain references, stored without copying or checks.
 */
package com.raldaro.nitro.service.config.model.common.variables;

public class ConfigListItem {
	private ConfigString mName;
	private ConfigVariable mVariable;
	
	private ConfigListItem() {
		// Leaves both the name and the variable null.
		this(null);
	}

    public ConfigListItem(ConfigVariable variable) {
        this(null, variable);
    }

	public ConfigListItem(ConfigString name, ConfigVariable variable) {
		setName(name);
		setConfigVariable(variable);
	}
	
	public ConfigString getName() {
		return mName;
	}
	
	public void setName(ConfigString name) {
		mName = name;
	}
	
	public ConfigVariable getConfigVariable() {
		return mVariable;
	}
	
	public void setConfigVariable(ConfigVariable variable) {
		mVariable = variable;
	}
}
