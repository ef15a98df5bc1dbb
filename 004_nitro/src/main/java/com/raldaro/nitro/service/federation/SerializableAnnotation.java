/*
 * Copies an Annotation's id, text, user name and creation time at construction so it can be
 * serialized as a plain value; each getter returns its stored field.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.nitro.service.sl.interfaces.alarm.Annotation;

import java.io.Serializable;
import java.util.Date;

public class SerializableAnnotation implements Annotation, Serializable
{
    private static final long serialVersionUID = 4546324245782679232L;
    
    private String mId;
    private String mText;
    private String mUsername;
    private Date mCreatedTime;

    /** Constructor. */
    public SerializableAnnotation(Annotation annotation)
    {
        // Every field is read from the given annotation, so a null argument fails here with
        // NullPointerException.
        mId = annotation.getID();
        mText = annotation.getText();
        mUsername = annotation.getUsername();
        mCreatedTime = annotation.getCreatedTime();
    }

    /** {@inheritDoc} */
    public String getID()
    {
        return mId;
    }

    /** {@inheritDoc} */
    public String getText()
    {
        return mText;
    }

    /** {@inheritDoc} */
    public String getUsername()
    {
        return mUsername;
    }

    /** {@inheritDoc} */
    public Date getCreatedTime()
    {
        return mCreatedTime;
    }
}
