/*
 * Field data that links a field to a SecondaryAsp in place of the string naming it, keeping that
 * string's size so PrimaryAsp can turn it back into a StringFieldData with the same name and size.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class SecondaryAspFieldData extends AbstractFgl4ConfigObject implements FieldData {
    private int mSize;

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

    /**
     * @see com.raldaro.nitro.service.config.model.agent.fgl4.FieldData#getFieldDataType()
     */
    @Override
    public int getFieldDataType() {
        // Type code 4 marks linked fields; PrimaryAsp's deflate collects these and its table
        // builder skips them.
        return 4;
    }

    @Override
    public String toString() {
        SecondaryAsp sasp = getSecondaryAsp();
        if (sasp == null) {
            return "null";
        }
        return sasp.getName();
    }

    @Override
    public void setByString(String value) {
        SecondaryAsp sasp = getSecondaryAsp();
        if (sasp == null) {
            return;
        }
        // Renames the shared SecondaryAsp object itself, so every holder of it sees the new name.
        sasp.setName(value);
    }

    @Override
    public boolean hasMeaningfulValue() {
        return true;
    }

    @Override
    public ConfigVariable emitConfigVariable(ConfigurationService configService) {
        throw new UnsupportedOperationException();
    }

}
