/*
 * Base class for the service-layer view of a registry value. It holds a default value, the owning
 * variable's name, a user-created flag and an ordered list of performance calendars. A bean is
 * either blank, for a new value, or copied from a stored RegistryValue; in the copy, each stored
 * calendar becomes a PerformanceCalendarBean, and calendars whose schedule is gone are dropped.
 * getValueForTime resolves a time against the calendars, and addPerformanceCalendarEntities lets
 * subclasses copy the calendars into a new entity.
 */
package com.raldaro.nitro.service.sl.impl.registry;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.registry.PerformanceCalendar;
import com.raldaro.nitro.service.registry.RegistryValue;
import com.raldaro.nitro.service.schedule.service.ScheduleNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceCalendarInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceCalendarInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceTimeTableInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryCreateException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class RegistryValueBean implements RegistryValueInterface {
    private static final LogCategory CAT = LogCategory
            .getInstance(RegistryValueBean.class);

    private List<PerformanceCalendarInterface> mCalendarlist;
    private Object mDefaultValue;
    private RegistryServiceBean mRegistryServiceBean;
    /**
     * New values count as user-created. The copy constructor takes the flag from the stored value
     * instead.
     */
    private boolean mIsUserCreated = true;
    /**
     * Name of the owning registry variable; null until the value is tied to a variable.
     */
    private String mName;

    public RegistryValueBean(RegistryServiceBean registryServiceBean) {
        mRegistryServiceBean = registryServiceBean;
        mCalendarlist = new ArrayList<PerformanceCalendarInterface>();
    }

    public RegistryValueBean(RegistryServiceBean registryServiceBean,
            RegistryValue value) {
        mRegistryServiceBean = registryServiceBean;
        // Fields are copied once at construction, so later changes to the entity are not seen
        // here.
        mDefaultValue = value.getValue();
        mIsUserCreated = value.isUserCreated();
        mName = value.getVariableName();
        mCalendarlist = new ArrayList<PerformanceCalendarInterface>();

        for (PerformanceCalendar calendar : value.getPerformanceCalendars()) {
            try {
                mCalendarlist.add(new PerformanceCalendarBean(
                        mRegistryServiceBean, calendar));
            } catch (ScheduleNotFoundException e) {
                // Dropped calendars are missing from the list, so addPerformanceCalendarEntities
                // does not copy them into a new entity.
                CAT.ignoreException(
                        "Discard performance calendar with invalid schedule", e);
            }
        }
    }

    protected RegistryServiceBean getRegistryServiceBean() {
        return mRegistryServiceBean;
    }

    /**
     * {@inheritDoc}
     */
    public PerformanceCalendarInterface createPerformanceCalendar() {
        return new PerformanceCalendarBean(mRegistryServiceBean);
    }

    /**
     * {@inheritDoc}
     */
    public Object getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * {@inheritDoc}
     */
    public Object getValueForTime(long time) {
        // The first covering calendar in list order wins. For example, if calendars with values 10
        // and 20 both cover t, the result is 10; if neither covers t, the result is the default
        // value.
        for (PerformanceCalendarInterface calendar : mCalendarlist) {
            if (calendar.covers(time))
                return calendar.getValue();
        }

        return mDefaultValue;
    }

    /**
     * {@inheritDoc}
     */
    public List<PerformanceCalendarInfo> getPerformanceCalendarsInfo() {
        // The list is copied, but the calendar objects inside it are shared with this bean.
        return new ArrayList<PerformanceCalendarInfo>(mCalendarlist);
    }

    public void setDefaultValue(Object o) {
        mDefaultValue = o;
    }

    public List<PerformanceCalendarInterface> getPerformanceCalendars() {
        // This returns the live list, so changes to it affect both getValueForTime and the
        // entities built later.
        return mCalendarlist;
    }

    public void setPerformanceCalendars(List list) {
        // The raw list is stored without a type check. A null list is tolerated by
        // addPerformanceCalendarEntities.
        mCalendarlist = list;
    }

    protected void addPerformanceCalendarEntities(
            RegistryValue regValue) throws RegistryCreateException {
        if (mCalendarlist != null) {
            for (PerformanceCalendarInterface calendar : mCalendarlist) {
                // An incomplete calendar throws RegistryCreateException partway through. Calendars
                // added before it stay in regValue.
                regValue.getPerformanceCalendars()
                        .add(calendar.getEntityObject());
            }
        }
    }

    /**
     * The registry values hold only a list of performance calendars, no time table, so there is
     * none to return.
     */
    public PerformanceTimeTableInterface getPerformanceTimeTable() {
        return null;
    }

    public boolean isUserCreated() {
        return mIsUserCreated;
    }

    public String getName() {
        return mName;
    }

    /**
     * The method is package-private, so only code in this package can tie a value to a variable.
     */
    void setName(String variableName) {
        mName = variableName;
    }
}
