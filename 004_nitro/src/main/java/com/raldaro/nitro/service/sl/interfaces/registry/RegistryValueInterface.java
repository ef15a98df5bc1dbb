/*
 * Editable registry value that adds setters, creates calendars and converts to a RegistryValue
 * entity, which can fail with RegistryCreateException.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.service.registry.RegistryValue;

import java.util.List;

public interface RegistryValueInterface extends RegistryValueInfo
{
    public PerformanceCalendarInterface createPerformanceCalendar();
    public void setDefaultValue(Object defaultValue);
    public void setPerformanceCalendars(List<PerformanceCalendarInterface> perfCalendars);

    public RegistryValue getEntityObject() throws RegistryCreateException;
    /**
     * Returns the editable calendar type, while getPerformanceCalendarsInfo returns read views.
     */
    public List<PerformanceCalendarInterface> getPerformanceCalendars();
}
