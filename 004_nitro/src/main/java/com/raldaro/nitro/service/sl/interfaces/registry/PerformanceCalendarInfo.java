/*
 * Read-only view pairing a schedule id and a value with a millisecond time test.
 */
package com.raldaro.nitro.service.sl.interfaces.registry;

public interface PerformanceCalendarInfo
{
    public String getScheduleId();
    public Object getValue();

    public boolean covers(long timeInMillis);
}
