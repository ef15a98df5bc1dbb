/*
 * Presents several NotificationBroadcasters as one by sending listener registration and removal to
 * each of them in turn.
 */
package com.raldaro.nitro.service;

import com.raldaro.common.log.LogCategory;

import java.util.ArrayList;
import java.util.Collection;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

/**
 * Forms a composite broadcaster from an arbitrary set of broadcasters.
 *
 */
public class NotificationBroadcasterConcentrator implements NotificationBroadcaster
{
    private static final LogCategory CAT =
        LogCategory.getInstance(NotificationBroadcasterConcentrator.class);

    private static final MBeanNotificationInfo[] EMPTY_NOTIFICATION_INFO =
        new MBeanNotificationInfo[0];
    
    private final Collection<NotificationBroadcaster> mBroadcasters;
    
    public NotificationBroadcasterConcentrator(Collection<NotificationBroadcaster> broadcasters)
    {
        // Copies the collection so later changes to the caller's collection don't change which
        // broadcasters are used.
        mBroadcasters = new ArrayList<NotificationBroadcaster>(broadcasters);
    }

    public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) throws IllegalArgumentException
    {
        // An exception from one broadcaster stops the loop and propagates, leaving the listener
        // added to the broadcasters before it.
        for (NotificationBroadcaster broadcaster : mBroadcasters)
        {
            broadcaster.addNotificationListener(listener, filter, handback);
        }
    }

    public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException
    {
        // A broadcaster that lacks the listener is logged and skipped, so removal continues and
        // this method itself doesn't throw ListenerNotFoundException.
        for (NotificationBroadcaster broadcaster : mBroadcasters)
        {
            try
            {
                broadcaster.removeNotificationListener(listener);
            }
            catch (ListenerNotFoundException e)
            {
                CAT.errorUnexpected("Unable to remove JMX listener from " + broadcaster.getClass().getName() + ": " + e, e);
            }
        }
    }

    public MBeanNotificationInfo[] getNotificationInfo()
    {
        // Returns a shared empty array, not a union of the wrapped broadcasters' notification
        // info.
        return EMPTY_NOTIFICATION_INFO;
    }
}
