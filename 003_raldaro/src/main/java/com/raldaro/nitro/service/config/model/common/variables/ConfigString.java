/*
 * String variable with a stored size limit that starts at -1. Constructors default to the shared
 * string type and a null value, and always report field type STRING whatever type is passed in.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigString;

public class ConfigString extends ConfigSettableVariable implements IConfigString {
    private String mValue;
    private int mSizeLimit;

    public ConfigString() {
        this(ConfigType.sString);
    }

    public ConfigString(ConfigType stringConfigType) {
        this(stringConfigType, null);
    }

    public ConfigString(String value) {
        this(ConfigType.sString, value);
    }

    public ConfigString(ConfigType stringType, String value) {
        setConfigType(stringType);
        setValueByString(value);
        // The limit is only stored; setValueByString does not check the value against it.
        setSizeLimit(-1);
        setConfigFieldType(ConfigFieldType.STRING);
    }

    @Override
    public void setValueByString(String value) {
        mValue = value;
        // Null is stored but leaves the variable uninitialized.
        if (null != value) {
            setInitialized();
        }
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return getValue();
    }

    public int getSizeLimit() {
        return mSizeLimit;
    }

    public ConfigString setSizeLimit(int sizeLimit) {
        // Returns this for chaining.
        mSizeLimit = sizeLimit;
        return this;
    }
}
