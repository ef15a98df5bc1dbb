package com.raldaro.nitro.service;

import javax.management.Notification;
import javax.management.NotificationEmitter;

/**
 * This interface is implemented by Nitrogen notifications broadcasters
 */
public interface NitrogenBroadcaster extends NotificationEmitter {
    /**
     * Sends the notification message if there is someone obtained to get them
     * @param notification the notification to be send
     */
    void sendNotification(Notification notification);
}
