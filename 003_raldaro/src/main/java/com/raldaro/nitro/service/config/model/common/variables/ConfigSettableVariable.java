/*
 * Base for variables whose value can be set from a string and rendered back with toString;
 * canBeSet reports true for every subclass.
 */
package com.raldaro.nitro.service.config.model.common.variables;

public abstract class ConfigSettableVariable extends ConfigVariable {
	public abstract void setValueByString(String value);
	
	public abstract String toString();

    @Override
    public boolean canBeSet() {
        return true;
    }
}
