package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * This rollup describes within an ObservationLifeCycle the age at which a 
 * (re-)aggregation of the data should occur, and the granularity of the 
 * time slices to use for aggregation.
 */
public interface ScheduledRollup extends Rollup  {

	/**
	 * @return the age at which this rollup occurs
	 */
	ConfigurableTimeDuration getAge();
	
	/**
	 * @return the frequency at which the rollup aggregates the data
	 */
	ConfigurableTimeDuration getGranularity();
	
}
