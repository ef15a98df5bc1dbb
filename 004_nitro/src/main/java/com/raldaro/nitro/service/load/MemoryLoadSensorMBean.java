package com.raldaro.nitro.service.load;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface MemoryLoadSensorMBean extends AbstractNitrogenServiceMBean {

	/**
	 * Calculates the current memory load metric.
	 * 
	 * @return the current memory load metric from <0.0; 1.0>
	 */
	double calculateLoad();

	/**
	 * Reload the config file.
	 */
	void reloadConfig();

}
