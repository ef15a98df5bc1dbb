package com.raldaro.nitro.service.notificationbridge;

import javax.management.Notification;

/**
 * BridgeWrapperNotification is a wrapper class for carrying the wrapped notification of one cluster node 
 * to the other cluster nodes
 * 
 */
public class BridgeWrapperNotification extends Notification {
    private static final String BRIDGE_WRAPPER_NOTIRIFCATION_TYPE = "bridge.wrapper.notification";

    public BridgeWrapperNotification(Object source, long sequenceNumber, String senderID, Notification wrappedNotification)
    {
        // The senderID is passed as the Notification message, which is why getSenderID reads it
        // back from getMessage.
        super(BRIDGE_WRAPPER_NOTIRIFCATION_TYPE, source, sequenceNumber, senderID);
        // The notification being relayed travels as user data, so it must be serializable to cross
        // cluster nodes.
        setUserData(wrappedNotification);
    }

    public Notification getWrapNotification()
    {
        return (Notification) getUserData();
    }

    public void setWrapNotification(Notification wrappedNotification)
    {
        setUserData(wrappedNotification);
    }

    public String getSenderID()
    {
        return getMessage();
    }
}
