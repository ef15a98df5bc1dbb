/*
 * Views the blackout schedules of one topology object: its own schedules, the ones it inherits,
 * and whether it is blacked out. Schedules are added or removed as string arrays, or cleared all
 * at once.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.List;

public interface TopologyBlackout {

	TopologyObject getTopologyObject();

	List<String> getSchedules();

	List<String> getInheritedSchedules();

	void addSchedules(String[] schedules, boolean updateTopology);

	void removeSchedules(String[] schedules);

	void clearAllSchedules();

	boolean isBlackedOut();

}
