package com.raldaro.nitro.service.alarm;

import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;

/**
 * Event to be sent to MBeans to notify that some alarms couldn't be reported due to sudden unavailability of the database.
 */
public class DelayedAlarmsNotification extends Notification
{
    /**
     * Fixed serialization id; instances may be sent to remote MBean listeners.
     */
    private static final long serialVersionUID = -4949219189247942048L;

    /**
     * Listeners filter on this type to tell delayed-alarm batches apart from single alarm
     * notifications.
     */
    public static final String NOTIFICATION_TYPE = "delayed-alarms";

    /**
     * This counter is separate from the one in AlarmNotification, so the two types number their
     * sequences independently.
     */
    private static final AtomicLong sSequenceNum = new AtomicLong();

    private final Collection<Alarm> mAlarms;

    public DelayedAlarmsNotification(final Object pNotificationSource, final Collection<Alarm> pDelayedAlarms)
    {
        super(NOTIFICATION_TYPE, pNotificationSource, sSequenceNum.incrementAndGet());
        // Read-only view of the caller's collection; later changes by the caller still show
        // through, and a null argument throws NullPointerException.
        mAlarms = Collections.unmodifiableCollection(pDelayedAlarms);
    }

    /**
     * Gets the delayed {@link com.raldaro.nitro.service.sl.interfaces.alarm.Alarm}s retained by the caller.
     *
     * @return The alarms
     */
    public Collection<Alarm> getAlarms()
    {
        return mAlarms;
    }
}
