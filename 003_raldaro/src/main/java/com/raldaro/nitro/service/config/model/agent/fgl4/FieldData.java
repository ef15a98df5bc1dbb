package com.raldaro.nitro.service.config.model.agent.fgl4;

/**
 * FieldData can be either simple (boolean, int, option, etc.),
 * complex (Asp), or none (functional).
 *
 */
public interface FieldData
{
    public final static int sOption = 0;
    public final static int sString = 1;
    public final static int sBoolean = 2;
    public final static int sInteger = 3;
    
    public final static int sSecondaryAsp = 4;
    
    public final static int sFunction = 5;
    
    public final static int sEnum = 6;
    
    public final static int sFloat = 7;

    /**
     * One of the type codes above, 0 to 7.
     */
    public int getFieldDataType ();
    public String toString ();
    /**
     * Parses text into the held value; each implementation decides which text it accepts.
     */
    public void setByString (String value);
    public boolean hasMeaningfulValue ();

}
