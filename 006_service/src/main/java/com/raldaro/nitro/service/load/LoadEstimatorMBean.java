package com.raldaro.nitro.service.load;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import java.util.Collection;

/**
 * This service is responsible for calculating the load on this Nitrogen
 * instance on behalf of the federator service or anything else needing to make
 * a decision based on how busy this instance is.
 */
public interface LoadEstimatorMBean extends AbstractNitrogenServiceMBean,
		LoadEstimatorService {

	/**
	 * Register a sensor to the load estimator
	 * 
	 * @param loadSensor
	 */
	@Override
	void registerLoadSensor(LoadSensor loadSensor);

	/**
	 * Unregisters a sensor from the load estimator
	 * 
	 * @param loadSensor
	 */
	@Override
	void unregisterLoadSensor(LoadSensor loadSensor);

	/**
	 * Calculate the Collection of LoadMetric
	 * 
	 * @return
	 * 
	 * @see LoadMetric
	 */
	Collection<LoadMetric> calculateLoadMetrics();

	/**
	 * Return the overall load previously calculated.
	 * 
	 * @return the last calculated overall load
	 */
	@Override
	double getOverallLoad();

	/**
	 * return the min interval interval between load check, this value should be
	 * a little bit smaller value than the check interval of the client side.
	 */
	long getMinLoadCheckIntervalMillis();

	/**
	 * set the min interval interval between load check, this value should be a
	 * little bit smaller value than the check interval of the client side.
	 */
	void setMinLoadCheckIntervalMillis(long intervalMillis);
}
