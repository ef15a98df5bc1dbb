package com.raldaro.nitro.service.notificationbridge;

/**
 * MBean interface for the <code>NotificationBridgeSubscription</code> MBean.
 * 
 */
public interface NotificationBridgeSubscriptionMBean
{

}
