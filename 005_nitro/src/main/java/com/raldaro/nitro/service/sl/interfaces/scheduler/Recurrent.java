package com.raldaro.nitro.service.sl.interfaces.scheduler;

import java.util.Date;

/**
 * Gives fire times as Date; every ScheduleInterface is also a Recurrent, so any schedule can drive
 * the task scheduler.
 */
public interface Recurrent {
    /**
     * Returns the next time after the given time that this
     * object should "fire".
     *
     * @param time the reference time.
     * @return The next time this object will fire.
     */
    public Date getRecurringTimeAfter(final Date time);

    /**
     * Returns the previous time before the given time that this
     * object should "fire".
     *
     * @param time the reference time.
     * @return The previous time this object fired.
     */
    public Date getRecurringTimeBefore(final Date time);
}
