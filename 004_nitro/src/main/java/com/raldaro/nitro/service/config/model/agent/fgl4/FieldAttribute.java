package com.raldaro.nitro.service.config.model.agent.fgl4;

/**
 * One name/value attribute of a field of an agent configuration (written as an XML attribute of
 * the field element).
 */
public class FieldAttribute {

    private final String mName;
    private final String mValue;

    public FieldAttribute(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
