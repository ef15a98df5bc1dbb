package com.raldaro.nitro.service.notificationbridge;

import org.jboss.system.ListenerServiceMBeanSupport;

/**
 * NotificationBridgeSubscription is utility for the NotificationBridgeService
 * <p>
 * This class is used to get the NotificationListener MBean name, this bean will
 * be registered on the server so that it can receive the Notifications sent
 * from source MBeans
 * 
 */
public class NotificationBridgeSubscription extends ListenerServiceMBeanSupport implements NotificationBridgeSubscriptionMBean
{

}
