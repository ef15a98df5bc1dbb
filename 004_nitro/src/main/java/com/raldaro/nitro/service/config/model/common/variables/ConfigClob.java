/*
 * Large-text config variable that stores the raw string, typed with a fresh simple type carrying
 * the clob code.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigSimpleType;
import com.raldaro.nitro.service.config.model.common.types.ConfigType;

public class ConfigClob
    extends ConfigSettableVariable
{
    private String mValue;

    @SuppressWarnings("UnusedDeclaration")
    public ConfigClob(String value)
    {
        setValueByString(value);
        setConfigType(new ConfigSimpleType(ConfigType.sClobCode));
    }

    @Override
    public void setValueByString(String value)
    {
        mValue = value;
        // A null value is stored but does not mark the variable initialized. In that case toString
        // returns null.
        if (value != null)
            setInitialized();
    }

    @Override
    public String toString()
    {
        return getValue();
    }

    public String getValue()
    {
        return mValue;
    }
}
