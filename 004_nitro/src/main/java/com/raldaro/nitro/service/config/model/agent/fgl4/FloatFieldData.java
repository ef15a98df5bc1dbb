package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.variables.ConfigNumber;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

/*******************************************************************************
 *
 * Floating-point field data.
 * 
 ******************************************************************************/
public class FloatFieldData extends AbstractFgl4ConfigObject implements
        FieldData
{
    //
    //  Instance data
    //
    
    // My data
    private float mValue;
    
    // My "has meaningful value" indicator
    private boolean mHasMeaningfulValue;
    
    /***************************************************************************
     * 
     * Constructor
     * 
     ***********************************************************************/
    public FloatFieldData(
            float value,
            boolean hasMeaningfulData)
    {
        // Float data keeps a float value and the flag telling whether that value is meaningful.
        setValue(value);
        mHasMeaningfulValue = hasMeaningfulData;
    }
    
    /***************************************************************************
     * 
     * Returns the data type of stored data.
     * 
     ***********************************************************************/
    @Override
    public int getFieldDataType()
    {
        // Code 7 is what FieldMarshaller maps to the FLOAT dataType.
        return 7;
    }

    /***************************************************************************
     * 
     * Returns a printable representation of the data.
     *  
     ***********************************************************************/
    @Override
    public String toString()
    {
        // This is the text written as paramdata, and Float.parseFloat reads it back unchanged.
        return Float.toString(getValue());
    }

    /***************************************************************************
     * 
     * Sets our data from a string.
     * 
     ***********************************************************************/
    @Override
    public void setByString(String value)
    {
        // Null or non-numeric text throws from the Float constructor; the flag is left as it was.
        setValue(new Float(value).floatValue());
    }

    /***************************************************************************
     * 
     * Returns whether this object has a meaningful value.
     * 
     ***********************************************************************/
    @Override
    public boolean hasMeaningfulValue()
    {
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
        // The float is boxed as Float, so the config number keeps float precision.
        return new ConfigNumber(Float.valueOf(getValue()));
    }

    //
    //  Getters/setters
    //
    
    /*******************************************************************************
     * The value
     ******************************************************************************/
    public float getValue()
    {
        return mValue;
    }
    public void setValue(float value)
    {
        this.mValue = value;
    }

}
