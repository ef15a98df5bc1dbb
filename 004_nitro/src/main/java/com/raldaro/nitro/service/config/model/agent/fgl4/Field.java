/*
 * One column definition in an ASP structure: a name, attributes, a prompt, typed data and a GUI
 * card hint. ASPMarshaller drops fields whose data is null after reading a structure. Asp.inflate
 * matches row values to fields by getName. emitConfigVariable and justWork both throw
 * UnsupportedOperationException.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.LinkedList;
import java.util.List;

/**
 *
 * @JiBX-mapping map-type="com.raldaro.nitro.service.config.model.agent.fgl4.Field"
 */
public class Field extends AbstractFgl4ConfigObject {
    private String mName;
    private LinkedList<FieldAttribute> mAttributes;
    private String mPrompt;
    private FieldData mData;
    private FieldGuiCardHint mGuiCardHint;

    public Field(String name, List<FieldAttribute> attributes, String prompt, FieldData data, FieldGuiCardHint guiCardHint) {
        mName = name;
        // The attribute list is copied, and a null list becomes an empty one, so getAttributes
        // never returns null.
        mAttributes = (attributes == null) ? new LinkedList<FieldAttribute>() : new LinkedList<FieldAttribute>(attributes);
        mPrompt = prompt;
        mData = data;
        mGuiCardHint = guiCardHint;
    }


    public String getName() {
        return mName;
    }

    public List<FieldAttribute> getAttributes() {
        return mAttributes;
    }

    public String getPrompt() {
        return mPrompt;
    }

    public FieldData getData() {
        return mData;
    }

    public FieldGuiCardHint getGuiCardHint() {
        return mGuiCardHint;
    }

    /**
     * Only classes in this package or subclasses can replace the data.
     */
    protected void setData(FieldData data) {
        mData = data;
    }

    public void setPrompt(String prompt) {
        mPrompt = prompt;
    }

    public void setName(String name) {
        mName = name;
    }

    public Object justWork() {
        throw new UnsupportedOperationException();
    }

    public ConfigVariable emitConfigVariable() {
        throw new UnsupportedOperationException();
    }
}
