package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.sl.interfaces.agent.PropertyPath;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;

/**
 * Path of the properties of an agent type: "/adapterId/typeId", each part URL-encoded, as
 * {@link PropertyPathBuilderImpl#buildPropertyPath(String)} reads it back.
 */
public class PropertyPathImpl implements PropertyPath {

    private String adapterId;

    private String typeId;

    /** {@inheritDoc} */
    public String getAdapterId() {
        return adapterId;
    }

    public void setAdapterId(String adapterId) {
        this.adapterId = adapterId;
    }

    /** {@inheritDoc} */
    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * The agent type the path belongs to.
     */
    public String getTitle() {
        return typeId;
    }

    /** {@inheritDoc} */
    public String getPathAsString() {
        try {
            return "/" + encode(adapterId) + "/" + encode(typeId);
        } catch (EncoderException ee) {
            throw new RuntimeException(ee);
        }
    }

    static String encode(String part) throws EncoderException {
        return new URLCodec().encode(part);
    }

    /**
     * Subclasses append their own fields and close the bracket.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder(getClass().getSimpleName());
        str.append("[adapterId=").append(adapterId).append(",typeId=").append(typeId);
        if (getClass() == PropertyPathImpl.class) {
            str.append("]");
        }
        return str.toString();
    }
}
