/*
 * Holds one string cell of a row, which can be replaced from a string, and emits it as a
 * ConfigString built from the value alone, with no type or size; SecondaryAsp then applies the
 * column's type.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class StringValue
    extends Value
{

    private String mValue;

    public StringValue(String name, String value, Field definingField) {
        super(name);
        mValue = value;
        setField(definingField);
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return getValue();
    }

    @Override
    public void setValueByString(String valueStr) {
        mValue = valueStr;
    }
    
    @Override
    public ConfigVariable emitConfigVariable() {
        return new ConfigString(getValue());
    }
}
