/*
 * Field data that binds a primary ASP field to a secondary ASP. It keeps the size of the string
 * field it replaced so deflate can restore it, and its type code 4 is what PrimaryAsp checks for.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class SecondaryAspFieldData
    extends AbstractFgl4ConfigObject
    implements FieldData
{

    private int          mSize;
    private SecondaryAsp mSecondaryAsp;

    public SecondaryAspFieldData(SecondaryAsp secondaryAsp, int size) {
        mSecondaryAsp = secondaryAsp;
        mSize = size;
    }

    public int getSize() {
        return mSize;
    }

    public SecondaryAsp getSecondaryAsp() {
        return mSecondaryAsp;
    }

    @Override
    public int getFieldDataType() {
        return 4;
    }

    @Override
    public String toString() {
        // A null ASP reads as the text "null" and makes setByString do nothing.
        SecondaryAsp sasp = getSecondaryAsp();
        if (sasp == null)
            return "null";
        return sasp.getName();
    }

    @Override
    public void setByString(String value) {
        SecondaryAsp sasp = getSecondaryAsp();
        if (sasp == null)
            return;
        // Renames the ASP object itself, so the new name shows wherever that object is used.
        sasp.setName(value);
    }

    @Override
    public boolean hasMeaningfulValue() {
        return true; // secondary ASP is always meaningful
    }
    
    @Override
    public ConfigVariable emitConfigVariable() {
        throw new UnsupportedOperationException();
    }
}
