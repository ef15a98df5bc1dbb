package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

import java.util.List;

/**
 * An observation lifecycle is made of an initial rollup, generational rollups, scheduled rollups
 * and an optional purge age.
 */
public interface ObservationLifecycle extends EntityInfo, VersionInfo {
	
	/** Set name of lifecycle
	 */
	public void setName(java.lang.String value);
	
	/**
	 * Get initial rolled up granularity
	 */
	public ScheduledRollup getInitialRollup();

	/**
	 * Get rolled up data inside the normal rollup schedule
	 */
	public List<GenerationalRollup> getGenerationalRollups();

	/** Get the list of ScheduledRollUp instances
	 */
	public List<ScheduledRollup> getScheduledRollups();

	/**Add a ScheduledRollup instance and return it so it can be updated
	 */
	public ScheduledRollup addScheduledRollup();

	/**Remove the given ScheduledRollup instance
	 */
	public void removeScheduledRollup(ScheduledRollup rollup);

	/**Return the current purge age configuration
	 */
	public ConfigurableTimeDuration getPurgeAge();

	/**Remove any currently defined purge age
	 */
	public void clearPurgeAge();

	/**Add a TimeDuration that can be used to control the data purged from this performance lifecycle
	 */
	public ConfigurableTimeDuration addPurgeAge();

}
