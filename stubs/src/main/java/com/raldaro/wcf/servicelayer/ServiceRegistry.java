// Stand-in for the portal framework that hosts the admin console (the web console framework,
// com.raldaro.wcf, not in the tree): the services of the started portal. Of these the console
// takes the notification service; it is there from the start of the portal to its stop.
package com.raldaro.wcf.servicelayer;

public final class ServiceRegistry
{
    private static volatile NotificationService sNotificationService;

    private ServiceRegistry()
    {
    }

    /** The notification service of the started portal, null while the portal is stopped. */
    public static NotificationService getNotificationService()
    {
        return sNotificationService;
    }

    public static void start()
    {
        sNotificationService = new NotificationService();
    }

    public static void stop()
    {
        sNotificationService = null;
    }
}
