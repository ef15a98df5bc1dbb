/*
 * Read view of one registry value: a default, a value for a given time, and its calendars.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

import java.util.List;

public interface RegistryValueInfo
{
    public Object getDefaultValue();
    public Object getValueForTime(long timeInMillis);
    
    public List<PerformanceCalendarInfo> getPerformanceCalendarsInfo();
}
