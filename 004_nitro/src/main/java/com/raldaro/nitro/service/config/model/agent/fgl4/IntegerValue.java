/*
 * Holds a named int setting tied to its defining field. It converts that setting to and from
 * decimal text and emits it as a ConfigNumber for the config model. The stored int is the single
 * source for getValue, toString and emitConfigVariable.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.variables.ConfigNumber;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

/*******************************************************************************
 *
 * Integer value.
 * 
 ******************************************************************************/
public class IntegerValue extends Value
{
    //
    //  Instance data
    //
    
    private int mValue;

    /***************************************************************************
     * 
     * Constructor
     * 
     ***********************************************************************/
    public IntegerValue(String name, Integer value, Field definingField)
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
    public int getValue()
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
        return Integer.toString(getValue());
    }

    /***************************************************************************
     * 
     * Sets our data from a string.
     * 
     ***********************************************************************/
    @Override
    public void setValueByString(String valueStr)
    {
        // Uses Integer.parseInt, so "42" stores 42; null, "4.2" or text out of int range throws
        // NumberFormatException, leaving the old value in place.
        mValue = Integer.parseInt(valueStr);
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
        // The primitive is boxed into an Integer for ConfigNumber, so 42 is emitted as the Integer
        // 42.
        return new ConfigNumber(Integer.valueOf(getValue()));
    }
}
