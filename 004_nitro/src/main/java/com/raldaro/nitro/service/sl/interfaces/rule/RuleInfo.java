/*
 * Read-only rule summary that joins entity, cartridge and version info with several further
 * details: the trigger mode flags (data, time, event or schedule), the rule kind (simple or
 * severity family), suspension and blackout state, and a scoping topology type.
 */
package com.raldaro.nitro.service.sl.interfaces.rule;

import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.CartridgeInfo;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

import java.util.Date;

public interface RuleInfo extends EntityInfo, CartridgeInfo, VersionInfo {
	String getComments();
	String getScopingQuery();
	boolean isDataDriven();
	boolean isTimeDriven();
	boolean isSimple();
	boolean isSeverityFamily();
	boolean isEventDriven();
	boolean isScheduleDriven();
	boolean isActionSuspended();
	boolean isAlarmSuspended();
	boolean isSuspended();
	Date getActionsSuspendedTill();
	Date getAlarmsSuspendedTill();
	boolean isActionsSuspended();
	boolean isBlackedOut();
	boolean isAlarmsSuspended();
	boolean isRunning();
	TopologyType getScopingTopologyObjectType();



}
