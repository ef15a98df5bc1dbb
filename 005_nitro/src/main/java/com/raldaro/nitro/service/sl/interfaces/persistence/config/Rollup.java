package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * A rollup is the definition of an aggregation that needs to be applied to 
 * data in the Observation Store.  Implementing classes differ based on the data
 * they interrogate for selecting subsets of observations to aggregate.
 */
public interface Rollup {
	
	/**
	 * Gets the age of the data for which this rollup should be applied.  
	 * Specifically this value holds the difference in time between the 
	 * current time and the time in which aggregated data is produced.  This 
	 * essentially identifies the oldest rollup samples the rollup will 
	 * produce.
	 * @return
	 */
	TimeDuration getAge();
	
	/**
	 * Retrieve the granularity of the timespan the rollup uses to aggregate data 
	 * within.  This is the size of the bins or slicing period used by the 
	 * rollup to aggregate data.
	 * @return
	 */
	TimeDuration getGranularity();
	
}
