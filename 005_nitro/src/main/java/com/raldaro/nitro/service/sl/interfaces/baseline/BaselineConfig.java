package com.raldaro.nitro.service.sl.interfaces.baseline;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;

import java.util.Collection;

/**
 * Baseline configuration. getTypeName gives only the agent type and namespace part of the id,
 * without the observation type.
 */
public interface BaselineConfig extends EntityInfo {
	
	/**
	 * returns the namespace/agentType of the baseline config independent of the baseline config id which follows the following format: <agentType>/<namespace>:<observation type>.
	 * @return the type portion of the baseline config
	 */
	String getTypeName();

	/**
	 * Threshold bounds this config exposes, each described by a BaselineBoundInfo.
	 */
	Collection<BaselineBoundInfo> getAvailableThresholdBounds();
	
	/**
	 * @return InternalObservationName from the variables model where the baseline variable will be observed.
	 */
	String getObservationName();

}
