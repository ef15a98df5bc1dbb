/*
 * Holds a boolean field value with flags for whether the value is meaningful and whether it is
 * integral. It renders the value as "1" or "0", parses it back from text, and emits a
 * ConfigBoolean carrying the value and the integral flag.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigBoolean;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

/**
 * Boolean data held by an uninflated Field.
 *
 */
public class BooleanFieldData extends AbstractFgl4ConfigObject implements FieldData
{
    private boolean mValue;
    private boolean mIsIntegral;
    private boolean mHasMeaningfulValue;

    public BooleanFieldData (boolean value, boolean hasMeaningfulValue, boolean isIntegral)
    {
        mValue = value;
        mHasMeaningfulValue = hasMeaningfulValue;
        mIsIntegral = isIntegral;
    }

    public boolean getValue ()
    {
        return mValue;
    }

    public void setValue (boolean value)
    {
        mValue = value;
    }

    public int getFieldDataType ()
    {
        return FieldData.sBoolean;
    }

    @Override
    public String toString ()
    {
        // Always writes "1" or "0" whatever the integral flag is, and setByString reads either one
        // back as the same value.
        return (getValue() ? "1" : "0");
    }

    /**
     * Any other text, including null, "yes" or "", sets false, while "TRUE" sets true.
     */
    public void setByString (String value)
    {
        // Boolean.valueOf treats only "true", in any case, as true; "1", as written by toString,
        // is accepted as true too.
        setValue("1".equals(value) || Boolean.valueOf(value));
    }

    public boolean hasMeaningfulValue ()
    {
        return mHasMeaningfulValue;
    }    
    
    public boolean isIntegral ()
    {
        return mIsIntegral;
    }
    
    public ConfigVariable emitConfigVariable (final ConfigurationService configService) {
        // The meaningful-value flag is not carried into the ConfigBoolean.
        return new ConfigBoolean(getValue()).setIntegral(isIntegral());    
    }
}
