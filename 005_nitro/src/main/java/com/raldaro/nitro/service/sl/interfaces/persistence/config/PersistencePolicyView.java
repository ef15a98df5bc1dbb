package com.raldaro.nitro.service.sl.interfaces.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.VersionInfo;

/**
 * An Observation Store Persistence Policy identifies the ObservationLifecycle for an Observed Data
 */
public interface PersistencePolicyView extends EntityInfo, VersionInfo {

	/**
	 * The Unique ID of the Persistence Policy
	 * @return guid
	 */
	String getId();
	
	/**
	 * The Name of the Persistence Policy
	 * @return name
	 */
	String getName();
	

}
