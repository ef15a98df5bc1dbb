package com.raldaro.nitro.service.alarm;

import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;

import java.util.concurrent.atomic.AtomicLong;

import javax.management.Notification;

/**
 * Event to be sent to MBeans when alarms are added to Alarm service.
 */
public class AlarmNotification extends Notification
{
    /**
     * Fixed serialization id; instances may be sent to remote MBean listeners.
     */
    private static final long serialVersionUID = -8661098321373816573L;

    /**
     * Listeners filter on this type string to receive only alarm notifications.
     */
    public static final String NOTIFICATION_TYPE = "alarm";
    public static final String NOTIFICATION_SOURCE = "AlarmService";

    /**
     * Shared across all instances so each notification gets a strictly increasing sequence number,
     * starting at 1.
     */
    private static final AtomicLong sSequenceNum = new AtomicLong();

    private final Alarm mAlarm;

    /**
     * The alarm's message becomes the notification message; a null alarm throws
     * NullPointerException here.
     */
    public AlarmNotification(final Alarm pAlarm) {
        super(NOTIFICATION_TYPE, NOTIFICATION_SOURCE,
              sSequenceNum.incrementAndGet(), pAlarm.getMessage());
        mAlarm = pAlarm;
    }

    /**
     * Get the Alarm.
     *
     * @return alarm contained in notification
     */
    public Alarm getAlarm() {
        return mAlarm;
    }
}
