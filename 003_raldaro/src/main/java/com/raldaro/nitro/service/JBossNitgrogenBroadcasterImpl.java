package com.raldaro.nitro.service;

import com.raldaro.common.log.LogCategory;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.jboss.mx.util.JBossNotificationBroadcasterSupport;

/**
 * This is the Nitrogen implmentation of a NitrogenBroadcaster, which normally is
 * for notificaiton broadcasting. We override it for the sake of logging an error 
 * if the handling of the notifictions causes an error
 * 
 *
 */
public class JBossNitgrogenBroadcasterImpl extends JBossNotificationBroadcasterSupport implements NitrogenBroadcaster
{
    private static final LogCategory CAT =
        LogCategory.getInstance(JBossNitgrogenBroadcasterImpl.class);
    
    /**
     * Catches each listener's exception here so that one failing listener is logged and does not
     * stop delivery to the other listeners.
     */
    public void handleNotification(NotificationListener listener,
                                   Notification notification, 
                                   Object handback)
    {
        try
        {
            listener.handleNotification(notification, handback);
        }
        catch (Exception ex)
        {
            CAT.errorUnexpected("A listener failed to process JMX " +
                                "notification of type '" + notification.getType() + "': " + ex,
                                ex);
        }
    }
}
