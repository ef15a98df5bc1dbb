package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.sl.interfaces.agent.ShareablePropertyPath;

import org.apache.commons.codec.EncoderException;

/**
 * Path of a property shared by the agents of a type: "/adapterId/typeId|propertyName", each part
 * URL-encoded.
 */
public class ShareablePropertyPathImpl extends PropertyPathImpl implements ShareablePropertyPath {

    private String propertyName;

    /** {@inheritDoc} */
    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * The shared property the path names.
     */
    @Override
    public String getTitle() {
        return propertyName;
    }

    /** {@inheritDoc} */
    @Override
    public String getPathAsString() {
        try {
            return super.getPathAsString() + "|" + encode(propertyName);
        } catch (EncoderException ee) {
            throw new RuntimeException(ee);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return super.toString() + ",propertyName=" + propertyName + "]";
    }
}
