/*
 * Holds a float field value with a flag saying whether it is meaningful, and reports data type
 * code 7, which FieldMarshaller writes as FLOAT. The value can be set from text and is emitted as
 * a ConfigNumber.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigNumber;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class FloatFieldData extends AbstractFgl4ConfigObject implements FieldData
{

    private float mValue;

    private boolean mHasMeaningfulValue;

    public FloatFieldData(float value, boolean hasMeaningfulData)
    {
        setValue(value);
        mHasMeaningfulValue = hasMeaningfulData;
    }

    public int getFieldDataType()
    {
        return 7;
    }

    @Override
    public String toString()
    {
        return Float.toString(getValue());
    }

    /**
     * Parses the text as a float; non-numeric text throws NumberFormatException.
     */
    public void setByString(String value)
    {
        setValue(new Float(value));
    }

    public boolean hasMeaningfulValue()
    {
        return mHasMeaningfulValue;
    }

    @Override
    public ConfigVariable emitConfigVariable(ConfigurationService svcs)
    {
        // Boxes the float into a ConfigNumber; the service argument is not used.
        return new ConfigNumber(Float.valueOf(getValue()));
    }

    public float getValue()
    {
        return mValue;
    }

    public void setValue(float value)
    {
        mValue = value;
    }
}
