/*
 * Gives an unnamed schedule the ScheduleInterface shape by forwarding every call unchanged to
 * another ScheduleInterface. NamedScheduleBean.getSchedule uses it for inner schedules that are
 * not unions. getEntityObject returns the wrapped instance so callers can reach it.
 */
package com.raldaro.nitro.service.sl.impl.schedule;

import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;

import java.util.Date;

/**
 * means that a schedule is not named.
 */
public class ScheduleBean implements ScheduleInterface {
    /**
     * Every method reads through this reference, so the bean holds no state of its own. If it is
     * null, each call fails with NullPointerException.
     */
    private ScheduleInterface entity;

    public ScheduleBean(ScheduleInterface sc) {
        entity = sc;
    }

    public boolean isIncluded() {
        return entity.isIncluded();
    }

    public boolean isIncluded(long timestamp) {
        return entity.isIncluded(timestamp);
    }

    public long getPreviousIncludedTime(long timestamp) {
        return entity.getPreviousIncludedTime(timestamp);
    }

    public long getPreviousExcludedTime(long timestamp) {
        return entity.getPreviousExcludedTime(timestamp);
    }

    public long getNextIncludedTime(long timestamp) {
        return entity.getNextIncludedTime(timestamp);
    }

    public long getNextExcludedTime(long timestamp) {
        return entity.getNextExcludedTime(timestamp);
    }

    public boolean specifiesWholeDaysOnly() {
        return entity.specifiesWholeDaysOnly();
    }

    /**
     * Typed as Object, so callers must cast it to the type they expect.
     */
    public Object getEntityObject() {
        return entity;
    }


    public long getNextEntryTime(long timestamp) {
        return entity.getNextEntryTime(timestamp);
    }

    public long getNextExitTime(long timestamp) {
        return entity.getNextExitTime(timestamp);
    }

    public long getPreviousEntryTime(long timestamp) {
        return entity.getPreviousEntryTime(timestamp);
    }

    public long getPreviousExitTime(long timestamp) {
        return entity.getPreviousExitTime(timestamp);
    }

    public Date getRecurringTimeAfter(Date time) {
        return entity.getRecurringTimeAfter(time);
    }

    public Date getRecurringTimeBefore(Date time) {
        return entity.getRecurringTimeBefore(time);
    }

}
