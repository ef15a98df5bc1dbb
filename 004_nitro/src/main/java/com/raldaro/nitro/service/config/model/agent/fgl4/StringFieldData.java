/*
 * Field data for a fixed-size string field: its text, its declared size and a meaningful-value
 * flag fixed at construction. Type code 1 lets PrimaryAsp treat it as a possible secondary ASP
 * reference and pick the "STRING" factory that matches its size.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.types.ConfigSimpleType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class StringFieldData
    extends AbstractFgl4ConfigObject
    implements FieldData
{

    private String  mString;
    private int     mSize;
    /**
     * Set only in the constructor; PrimaryAsp rebuilds fields with true when it restores ASP
     * names.
     */
    private boolean mHasMeaningfulValue;

    public StringFieldData(String string, int size, boolean hasMeaningfulValue) {
        mString = string;
        mSize = size;
        mHasMeaningfulValue = hasMeaningfulValue;
    }

    public String getString() {
        return mString;
    }

    public void setString(String string) {
        mString = string;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }

    @Override
    public int getFieldDataType() {
        return 1;
    }

    @Override
    public String toString() {
        // May return null, since the constructor and setter both accept null.
        return getString();
    }

    @Override
    public void setByString(String value) {
        setString(value);
    }

    @Override
    public boolean hasMeaningfulValue() {
        return mHasMeaningfulValue;
    }
    
    @Override
    public ConfigVariable emitConfigVariable() {
        // The size is given both to the type and, just below, as the size limit.
        ConfigString str = new ConfigString(new ConfigSimpleType(2, getSize()), getString());
        // explicitly set the size limit so the variable's size is validated against the field size
        str.setSizeLimit(getSize());
        return str;
    }
}
