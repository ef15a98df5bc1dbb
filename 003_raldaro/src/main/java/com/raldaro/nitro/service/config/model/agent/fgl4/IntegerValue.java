/*
 * Named int value linked to the field that defines it; it can be reset from text and is emitted as
 * a ConfigNumber.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigNumber;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class IntegerValue extends Value
{

    private int mValue;

    public IntegerValue(String name, Integer value, Field definingField)
    {
        super(name);
        // Unboxes the Integer, so a null value throws NullPointerException here.
        mValue = value;
        setField(definingField);
    }

    public int getValue()
    {
        return mValue;
    }

    @Override
    public String toString()
    {
        return Integer.toString(getValue());
    }

    @Override
    public void setValueByString(String valueStr)
    {
        // Non-numeric text throws NumberFormatException and leaves the old value in place.
        mValue = Integer.parseInt(valueStr);
    }

    @Override
    public ConfigVariable emitConfigVariable(ConfigurationService svcs)
    {
        return new ConfigNumber(Integer.valueOf(getValue()));
    }
}
