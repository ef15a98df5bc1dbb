/*
 * Holds a named float setting tied to its defining field. It converts that setting to and from
 * text and emits it as a ConfigNumber for the config model. The stored float is the single source
 * for getValue, toString and emitConfigVariable.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.variables.ConfigNumber;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

/*******************************************************************************
 *
 * Floating-point value.
 * 
 ******************************************************************************/
public class FloatValue extends Value
{
    //
    //  Instance data
    //
    
    private float mValue;

    /***************************************************************************
     * 
     * Constructor
     * 
     ***********************************************************************/
    public FloatValue(String name, Float value, Field definingField)
    {
        super(name);
        // The boxed value is unboxed here, so a null value throws NullPointerException and the
        // constructor fails.
        mValue = value;
        setField(definingField);
    }

    //
    //  Accessor methods
    //
    
    /***************************************************************************
     * 
     * Returns the value.
     * 
     ***********************************************************************/
    public float getValue()
    {
        return mValue;
    }

    /***************************************************************************
     * 
     * String conversion/display values.
     * 
     ***********************************************************************/
    @Override
    public String toString()
    {
        return Float.toString(getValue());
    }

    /***************************************************************************
     * 
     * Sets our data from a string.
     * 
     ***********************************************************************/
    @Override
    public void setValueByString(String valueStr)
    {
        // Uses Float.parseFloat, so "2.5" stores 2.5f; null throws NullPointerException, and text
        // that is not a float throws NumberFormatException, leaving the old value in place.
        mValue = Float.parseFloat(valueStr);
    }

    /***************************************************************************
     * 
     * Emits a config model object which represents the value of this object.
     * 
     * Returns:
     *      A config model object
     *
     ***********************************************************************/
    @Override
    public ConfigVariable emitConfigVariable()
    {
        // The primitive is boxed into a Float for ConfigNumber, so 2.5f is emitted as the Float
        // 2.5.
        return new ConfigNumber(Float.valueOf(getValue()));
    }

}
