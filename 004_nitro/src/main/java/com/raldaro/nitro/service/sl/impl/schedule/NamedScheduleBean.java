/*
 * Presents a NamedSchedule entity through NamedScheduleInterface and forwards nearly every call to
 * the wrapped entity. Time queries such as included, excluded, entry, exit and recurring times
 * pass their argument through unchanged. getSchedule and setSchedule translate between the
 * entity's inner Schedule and service-layer wrappers. getEntityObject exposes the entity so the
 * schedule service can cast it back to NamedSchedule when saving.
 */
package com.raldaro.nitro.service.sl.impl.schedule;

import com.raldaro.nitro.service.schedule.Schedule;
import com.raldaro.nitro.service.schedule.UnionSchedule;
import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.sl.interfaces.schedule.NamedScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UIWrapperScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.UnionScheduleInterface;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

/**
 * implements all of the methods for a named schedule.
 */
public class NamedScheduleBean
        implements NamedScheduleInterface {
    /**
     * The only state; every accessor reads or changes this entity, so edits made through the bean
     * are edits to the entity itself.
     */
    private NamedSchedule entity;

    public NamedScheduleBean(NamedSchedule sc) {
        entity = sc;
    }

    public Schedule getEntityObject() {
        return entity;
    }

    public ScheduleInterface getSchedule() {
        // Picks the wrapper by the inner schedule's runtime type: a UnionSchedule gets a
        // UnionScheduleBean, anything else a plain ScheduleBean. Each call builds a new wrapper
        // over the same inner schedule.
        if (entity.getSchedule() instanceof UnionSchedule)
            return new UnionScheduleBean((UnionSchedule) entity.getSchedule());
        else
            return new ScheduleBean(entity.getSchedule());
    }

    public void setSchedule(UIWrapperScheduleInterface schedule) {
        // Stores the wrapper's entity object, not the wrapper itself.
        entity.setSchedule(schedule.getEntityObject());
    }

    public String getDescription() {
        return entity.getDescription();
    }

    public void setDescription(String description) {
        entity.setDescription(description);
    }

    public String getId() {
        return entity.getId();
    }

    public String getName() {
        return entity.getName();
    }

    public void setName(String name) {
        entity.setName(name);
    }

    public long getNextIncludedTime() {
        // Measures from the current system clock, so repeated calls can return different values.
        return getNextIncludedTime(System.currentTimeMillis());
    }

    /**
     * create a union schedule
     */
    public UnionScheduleInterface createUnionSchedule() {
        // The union starts with no member schedules, and this entity is left unchanged; the result
        // only takes effect once it is passed to setSchedule.
        Collection<Schedule> col = new HashSet<Schedule>(4);
        return new UnionScheduleBean(new UnionSchedule(col));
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

    public String getVersionID() {
        return entity.getVersionID();
    }

    public boolean isUserCreated() {
        return entity.getIsUserCreated();
    }

    public String getCartridgeName() {
        return entity.getCartridgeName();
    }

    public String getCartridgeVersion() {
        return entity.getCartridgeVersion();
    }

    public Timestamp getLastChanged() {
        return entity.getCreatedTimestamp();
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
