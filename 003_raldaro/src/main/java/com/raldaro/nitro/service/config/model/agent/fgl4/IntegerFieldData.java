/*
 * Holds an int field value with a flag saying whether it is meaningful, and reports data type code
 * 3, which FieldMarshaller writes as INT. The value can be set from text and is emitted as a
 * ConfigNumber.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigNumber;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class IntegerFieldData extends AbstractFgl4ConfigObject implements FieldData
{

    private int mValue;

    private boolean mHasMeaningfulValue;

    public IntegerFieldData(int value, boolean hasMeaningfulValue)
    {
        mValue = value;
        mHasMeaningfulValue = hasMeaningfulValue;
    }

    public int getValue()
    {
        return mValue;
    }

    public void setValue(int value)
    {
        mValue = value;
    }

    public int getFieldDataType()
    {
        return 3;
    }

    @Override
    public String toString()
    {
        return Integer.toString(getValue());
    }

    public void setByString(String value)
    {
        // Parses decimal text; non-numeric text throws NumberFormatException.
        setValue(new Integer(value));
    }

    public boolean hasMeaningfulValue()
    {
        return mHasMeaningfulValue;
    }

    @Override
    public ConfigVariable emitConfigVariable(ConfigurationService svcs)
    {
        // Boxes the int into a ConfigNumber; the service argument is not used.
        return new ConfigNumber(Integer.valueOf(getValue()));
    }

}
