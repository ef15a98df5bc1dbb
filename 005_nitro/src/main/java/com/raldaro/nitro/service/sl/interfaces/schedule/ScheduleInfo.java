package com.raldaro.nitro.service.sl.interfaces.schedule;

import com.raldaro.nitro.service.sl.interfaces.CartridgeInfo;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.TrackingInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

/**
 * Defines a DataObjectBean that wraps ScheduleInterface and will be sent back to UI.
 *
 */
public interface ScheduleInfo extends EntityInfo, TrackingInfo, VersionInfo, CartridgeInfo {
	
   	/**
	 * The schedule's description.
	 * @return The schedule's description.
	 */
    public String getDescription();
    
	/**
	 * Retrieves the next included time for the NamedSchedule.
	 * @return The next included time for the NamedSchedule.
	 */
    public long getNextIncludedTime();
 }
