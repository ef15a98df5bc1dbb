package com.raldaro.nitro.service.sl.interfaces.alarm;

import com.raldaro.nitro.model.topology.DataObject;

import java.util.Date;
import java.util.Map;

/**
 * Read-only view, since no setters are declared here. AlarmService methods such as
 * acknowledgeAlarm, clearAlarm and updateUserDefinedData return an Alarm instead.
 */
public interface Alarm {
	String getID();
	
	String getSourceID();
	
	boolean getIsCleared();
	
	int getSeverity();
	
	String getTopologyObjectID();
	
	String getMessage();
	
	boolean getIsAcknowledged();
	
	Date getCreatedTime();
	
	Date getClearedTime();
	/**
	 * Returns the acknowledged time or if the alarm has not yet been acknowledged the current time
	 * @return the acknowledged time or if the alarm has not yet been acknowledged the current time
	 */
	Date getAcknowledgedTime();
	
	String getClearedBy();
	
	String getAcknowledgedBy();

	String getSourceName();
	
	String getRuleID();
	
	String getRuleName();
	
	DataObject getUserDefinedData();
	
	String getOriginatingServerURL();
	
	boolean isAutoAcknowledged();

    Map<String,String> getLocalizedMessages();
}
