/*
 * Holds one field of an ASP structure: its name, attribute list, prompt, data and GUI card hint.
 * Name and prompt have public setters, and the data has a protected one.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.LinkedList;
import java.util.List;

/**
 * A named field of an ASP structure with its attributes, prompt, data and GUI hint.
 *
 */
public class Field extends AbstractFgl4ConfigObject
{
    private String mName;
    private LinkedList<FieldAttribute> mAttributes;
    private String mPrompt;
    private FieldData mData;
    private FieldGuiCardHint mGuiCardHint;

    public Field (String name, List<FieldAttribute> attributes, String prompt,
                  FieldData data, FieldGuiCardHint hint)
    {
        mName = name;
        // The attribute list is copied, so later changes to the caller's list do not reach this
        // field; null gives an empty list.
        mAttributes = (attributes == null ? new LinkedList<FieldAttribute>()
                                          : new LinkedList<FieldAttribute>(attributes));        
        mPrompt = prompt;

        // Data may be null, and ASPMarshaller removes such fields from a structure while
        // unmarshalling.
        mData = data;
             
        mGuiCardHint = hint;
    }

    public String getName ()
    {
        return mName;
    }

    public List<FieldAttribute> getAttributes ()
    {
        // Returns the internal list, so a caller's edits change this field's attributes.
        return mAttributes;
    }

    public String getPrompt ()
    {
        return mPrompt;
    }

    public FieldData getData ()
    {
        return mData;
    }

    public FieldGuiCardHint getGuiCardHint ()
    {
        return mGuiCardHint;
    }

    protected void setData (FieldData data)
    {
        mData = data;
    }

    public void setPrompt (String prompt)
    {
        mPrompt = prompt;
    }

    public void setName (String name)
    {
        mName = name;
    }
    
    public Object justWork() {
    	throw new UnsupportedOperationException();
    }
    
    public ConfigVariable emitConfigVariable(final ConfigurationService configService) {
    	throw new UnsupportedOperationException();
    }
}
