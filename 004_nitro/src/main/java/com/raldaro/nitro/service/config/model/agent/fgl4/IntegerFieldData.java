package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.variables.ConfigNumber;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

/*******************************************************************************
 *
 * Integer field data.
 * 
 ******************************************************************************/
public class IntegerFieldData extends AbstractFgl4ConfigObject
        implements
        FieldData
{
    //
    //  Instance data
    //
    
    // My value
    private int mValue;
    
    // My "has meaningful value" indicator
    private boolean mHasMeaningfulValue;
    
    /***************************************************************************
     * 
     * Constructor.
     * 
     ***********************************************************************/
    public IntegerFieldData(int value, boolean hasMeaningfulValue)
    {
        // Integer data keeps an int value and the flag telling whether that value is meaningful.
        mValue = value;
        mHasMeaningfulValue = hasMeaningfulValue;
    }

    //
    //  Getters/setters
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
     * Sets the value.
     * 
     ***********************************************************************/
    public void setValue(int value)
    {
        mValue = value;
    }

    //
    //  FieldData methods
    //
    
    /***************************************************************************
     * 
     * Returns the data type of stored data.
     * 
     ***********************************************************************/
    @Override
    public int getFieldDataType()
    {
        // Code 3 is what FieldMarshaller maps to the INT dataType.
        return 3;
    }

    /***************************************************************************
     * 
     * Returns a printable representation of the data.
     *  
     ***********************************************************************/
    @Override
    public String toString()
    {
        // This is the text written as paramdata, read back with Integer.parseInt.
        return Integer.toString(getValue());
    }

    /***************************************************************************
     * 
     * Sets our data from a string.
     * 
     ***********************************************************************/
    @Override
    public void setByString(String value)
    {
        // Null or non-numeric text throws NumberFormatException; the flag is left unchanged.
        setValue(new Integer(value).intValue());
    }

    /***************************************************************************
     * 
     * Returns whether this object has a meaningful value.
     * 
     ***********************************************************************/
    @Override
    public boolean hasMeaningfulValue()
    {
        // Set at construction from the unmarshal primary flag and never changed here.
        return mHasMeaningfulValue;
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
        // Emits the value as a config number boxed as Integer.
        return new ConfigNumber(Integer.valueOf(getValue()));
    }
}
