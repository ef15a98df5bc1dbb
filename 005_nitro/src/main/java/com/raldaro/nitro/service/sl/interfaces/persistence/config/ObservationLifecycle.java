package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

import java.util.List;

/**
 * An ObservationLifeCycle represents a cycle of Rollups for a series of observations.  Each lifecycle consists of an initial rollup, which corresponds to the native frequency at which the observed data is provided from the Agent, 
 * and an ordered list of increasingly coarser-granularity rollups, until the data is subject to its final expiration.
 * 
 * This model supports only a single final expiration duration.
 */
public interface ObservationLifecycle extends EntityInfo, VersionInfo {
	
	/**
	 * Set the name of the LifeCycle
	 * @param name
	 */
	void setName(String name);
	
	/**
	 * Is this a system or user-defined lifecycle
	 * @return
	 */
	boolean isPublic();
	
	/**
	 * Set whether this is a system or user-defined lifecycle
	 * @param value
	 */
	void setPublic(boolean value);
	
	/**
	 * The Initial rollup, which defines the pulling frequency which the data is extracted at and how long to persist that granularity after extraction
	 * @return
	 */
	ScheduledRollup getInitialRollup();
	
	/**
	 * The rollups to use for each generation series of the lifecycle
	 * @return
	 */
	List<GenerationalRollup> getGenerationalRollups();
	
	/**
	 * A list of scheduled rollups that are applied on the specified age that they run against.
	 * 
	 * This list must be all of the same time frequency.
	 * 
	 * @return
	 */
	List<ScheduledRollup> getScheduledRollups();
	
	/**
	 * Add a rollup to the scheduled rollups.
	 * 
	 * This rollup has to be of smaller granularity than the other rollups in the list.
	 * 
	 * @return
	 */
	ScheduledRollup addScheduledRollup();
	
	/**
	 * Remove a rollup from the scheduled rollup list.
	 * 
	 * This is only allowed for rollups in the list that are returned by the 'getScheduledRollups' method since the initial rollup
	 * can never be removed from the lifecycle.
	 * 
	 * @param rollup
	 */
	void removeScheduledRollup(ScheduledRollup rollup);
	
	/**
	 * The duration at which this data should be deleted from the Observation Store
	 */
	ConfigurableTimeDuration getPurgeAge();
	
	/**
	 * Remove the purge age. This disables purging
	 */
	void clearPurgeAge();
	
	/**
	 * Add the age to purge transactions at 
	 * 
	 * @return the added purge age
	 */
	ConfigurableTimeDuration addPurgeAge();
	
}
