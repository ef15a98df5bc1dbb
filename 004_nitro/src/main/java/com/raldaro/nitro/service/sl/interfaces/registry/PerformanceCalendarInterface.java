/*
 * Writable form of PerformanceCalendarInfo that adds setters and converts to a PerformanceCalendar
 * entity, which can fail with RegistryCreateException.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

import com.raldaro.nitro.service.registry.PerformanceCalendar;

public interface PerformanceCalendarInterface extends PerformanceCalendarInfo
{
    public void setScheduleId(String id);
    public void setValue(Object value);

    public PerformanceCalendar getEntityObject() throws RegistryCreateException;
}
