package com.raldaro.nitro.service;

import javax.management.Notification;
import javax.management.NotificationEmitter;
import javax.management.ObjectName;

/**
 * This interface captures the functionality needed for a <code>NotificationBroadcaster</code> 
 * service.
 * 
 */
public interface NitrogenBroadcastingService extends NotificationEmitter {

    /**
     * Returns the <code>ObjectName</code> of the mbean implementing this service.
     * 
     * @return the <code>ObjectName</code> of the mbean implementing this service.
     */
    public ObjectName getServiceName();

    /**
     * Sends a notification to the <code>javax.management.MBeanServer</code> for distribution.
     * 
     * @param notification the <code>Notification</code> to be sent.
     */
    public void sendNotification(Notification notification);
}
