/*
 * Read-only schedule summary that adds a description and the next included time, as a long, to
 * entity and version info.
 */
package com.raldaro.nitro.service.sl.interfaces.schedule;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

public interface ScheduleInfo extends EntityInfo, VersionInfo {
    String getDescription();
    
    long getNextIncludedTime();
}
