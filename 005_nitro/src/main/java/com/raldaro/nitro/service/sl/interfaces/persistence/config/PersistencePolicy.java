package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * An Observation Store Persistence Policy identifies the ObservationLifecycle for an Observed Data
 */
public interface PersistencePolicy extends PersistencePolicyView {
	/**
	 * Set the name of the Persistence Policy
	 * @param name
	 */
	void setName(String name);

	/**
	 * The Observation Lifecycle to use for this Persistence Policy
	 * @return
	 */
	String getLifecycleID();
	/**
	 * Holds only the lifecycle's ID, not the lifecycle itself.
	 */
	void setLifecycleID( String lifecycleId );

}
