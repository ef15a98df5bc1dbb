/*
 * Wraps a notification from another cluster node so it can be re-sent locally. Every getter and
 * setter shown forwards to the wrapped notification, which is kept in the inherited user data
 * slot. The factory copies type, source and sequence number into the superclass, but the overrides
 * read those values from the wrapped object instead.
 */
package com.raldaro.nitro.service.notificationbridge;

import javax.management.Notification;

/**
 * LocalWrapperNotification is a wrapper class for carrying a notification that was received from another cluster
 * node and is broadcast locally.
 * 
 */
public class LocalWrapperNotification extends Notification {
    public static Notification wrapNotification(Notification orignalNotification)
    {
        return new LocalWrapperNotification(orignalNotification.getType(), orignalNotification.getSource(),
                                            orignalNotification.getSequenceNumber(), orignalNotification);
    }

    protected LocalWrapperNotification(String type, Object source, long sequenceNumber, Notification wrappedNotification)
    {
        super(type, source, sequenceNumber);
        // This must call super.setUserData: the overridden setUserData would call
        // getWrapNotification on a still-empty slot and fail with a NullPointerException.
        super.setUserData(wrappedNotification);
    }

    public Notification getWrapNotification()
    {
        // Reads the slot through super because the overridden getUserData returns the wrapped
        // notification's own user data.
        return (Notification) super.getUserData();
    }

    public void setWrapNotification(Notification wrappedNotification)
    {
        super.setUserData(wrappedNotification);
    }

    // Forward to the original notification
    public String getMessage()
    {
        return getWrapNotification().getMessage();
    }

    public long getSequenceNumber()
    {
        return getWrapNotification().getSequenceNumber();
    }

    public long getTimeStamp()
    {
        return getWrapNotification().getTimeStamp();
    }

    public String getType()
    {
        return getWrapNotification().getType();
    }

    public Object getUserData()
    {
        return getWrapNotification().getUserData();
    }

    public Object getSource()
    {
        return getWrapNotification().getSource();
    }

    public void setSequenceNumber(long sequenceNumber)
    {
        getWrapNotification().setSequenceNumber(sequenceNumber);
    }

    public void setSource(Object source)
    {
        getWrapNotification().setSource(source);
    }

    public void setTimeStamp(long timeStamp)
    {
        getWrapNotification().setTimeStamp(timeStamp);
    }

    public void setUserData(Object userData)
    {
        // This changes the wrapped notification's user data, not which notification is wrapped;
        // use setWrapNotification to replace the wrapped object.
        getWrapNotification().setUserData(userData);
    }
}
