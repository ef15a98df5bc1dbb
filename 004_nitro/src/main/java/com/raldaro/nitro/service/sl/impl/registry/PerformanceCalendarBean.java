/*
 * Models one performance calendar in the service layer: a schedule id plus the value that applies
 * while that schedule includes a given time. A bean is either blank, with its fields filled
 * through the setters, or copied from a stored PerformanceCalendar once that calendar's schedule
 * has been found. covers asks the schedule service on every call, and getEntityObject builds a new
 * entity through the registry factory.
 */
package com.raldaro.nitro.service.sl.impl.registry;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.registry.PerformanceCalendar;
import com.raldaro.nitro.service.registry.RegistryFactory;
import com.raldaro.nitro.service.schedule.service.ScheduleNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceCalendarInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryCreateException;

public class PerformanceCalendarBean implements PerformanceCalendarInterface {
    private static final LogCategory CAT = LogCategory
            .getInstance(PerformanceCalendarBean.class);

    private String mScheduleId;
    private Object mValue;
    private RegistryServiceBean mRegistryServiceBean;

    /**
     * A new calendar starts with Boolean true as its value and no schedule, so getEntityObject
     * fails until setScheduleId is called.
     */
    public PerformanceCalendarBean(RegistryServiceBean registryServiceBean) {
        mRegistryServiceBean = registryServiceBean;
        mScheduleId = null;
        mValue = true;
    }

    /**
     * The schedule lookup runs before any field is set. A missing schedule therefore throws
     * ScheduleNotFoundException and yields no bean, and RegistryValueBean discards such calendars.
     */
    public PerformanceCalendarBean(RegistryServiceBean registryServiceBean,
            PerformanceCalendar calendar) throws ScheduleNotFoundException {

        // Do a lookup to make sure that this schedule id exists
        registryServiceBean.getScheduleServiceMBean().get(
                calendar.getScheduleId());

        mRegistryServiceBean = registryServiceBean;

        // It did, so go ahead and initialize
        mScheduleId = calendar.getScheduleId();
        mValue = calendar.getValue();
    }

    public String getScheduleId() {
        return mScheduleId;
    }

    public void setScheduleId(String id) {
        // The assert is checked only when assertions are enabled. Otherwise a null id is stored,
        // and getEntityObject rejects it later.
        assert id != null;

        mScheduleId = id;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    /**
     * Checks whether the schedule includes the given timestamp. A schedule
     * that no longer exists covers nothing.
     */
    public boolean covers(long timestamp) {
        try {
            // The schedule is fetched again on every call, so covers follows later changes to the
            // schedule rather than a copy taken at construction.
            return mRegistryServiceBean.getScheduleServiceMBean().get(
                    mScheduleId).isIncluded(timestamp);
        } catch (ScheduleNotFoundException e) {
            CAT.ignoreException("Non-existing schedule ignored", e);
            return false;
        }
    }

    public PerformanceCalendar getEntityObject()
            throws RegistryCreateException {
        // The schedule id is checked before the value, so a bean missing both reports the schedule
        // id.
        if (mScheduleId == null) {
            throw new RegistryCreateException(
                    "Schedule id not specified for new performance calendar");
        }
        if (mValue == null) {
            throw new RegistryCreateException(
                    "Value not specified for new performance calendar");
        }
        RegistryFactory factory = mRegistryServiceBean.getRegistryServiceMBean()
                .getRegistryFactory();
        // Each call creates a new entity from the current fields, so later setter calls do not
        // change entities made earlier.
        return factory.createPerformanceCalendar(mValue, mScheduleId);
    }

}
