/*
 * Management interface of the load estimator: sensor registration and the per-sensor and combined
 * load queries.
 */
package com.raldaro.nitro.service.load;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import java.util.Collection;

public interface LoadEstimatorMBean extends AbstractNitrogenServiceMBean, LoadEstimatorService {

	void registerLoadSensor(LoadSensor sensor);

	void unregisterLoadSensor(LoadSensor sensor);

	Collection<LoadMetric> calculateLoadMetrics();

	double getOverallLoad();
}
