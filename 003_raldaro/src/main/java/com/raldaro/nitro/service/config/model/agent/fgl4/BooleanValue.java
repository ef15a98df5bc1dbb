package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigBoolean;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

/**
 * A boolean Value, written either as "1"/"0" or as "true"/"false".
 *
 */
public class BooleanValue extends Value
{
    private boolean mValue;
    private boolean mIsIntegral;

    public BooleanValue (String name, Boolean value, Field definingField, boolean isIntegral)
    {
        super(name);
        // Auto-unboxing means a null value throws a NullPointerException.
        mValue = value;
        setField(definingField);
        mIsIntegral = isIntegral;
    }

    public boolean getValue ()
    {
        return mValue;
    }

    public String toString ()
    {
        // Example: true prints as "1" when integral and as "true" otherwise.
        return (mIsIntegral ? (getValue() ? "1" : "0") : Boolean.toString(getValue())); //$NON-NLS-1$
    }

    @Override
    public void setValueByString (String valueStr)
    {
        // parseBoolean accepts only "true", ignoring case; "1", as toString renders an integral
        // true, is accepted too.
        mValue = "1".equals(valueStr) || Boolean.parseBoolean(valueStr); //$NON-NLS-1$
    }

    @Override
	public ConfigVariable emitConfigVariable(final ConfigurationService configService) {
    	return new ConfigBoolean(getValue()).setIntegral(mIsIntegral);
	}   
    
}
