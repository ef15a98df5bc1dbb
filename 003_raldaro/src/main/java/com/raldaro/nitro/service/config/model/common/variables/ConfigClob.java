/*
 * Holds a large text value as a plain String and gives each instance a newly created simple type
 * with field type CLOB.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigSimpleType;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

public class ConfigClob extends ConfigSettableVariable {
    private String mValue;

    public ConfigClob(String value) {
        setValueByString(value);
        setConfigType(new ConfigSimpleType(ConfigFieldType.CLOB));
    }

    @Override
    public void setValueByString(String value) {
        mValue = value;
        // A null value is stored but leaves the variable uninitialized.
        if (null != value) {
            setInitialized();
        }
    }

    @Override
    public String toString() {
        // Returns null when the variable was built with null.
        return getValue();
    }

    public String getValue() {
        return mValue;
    }
}
