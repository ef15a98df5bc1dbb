package com.raldaro.nitro.service.health;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

/**
 * Extends HealthCheckListener so this service could itself be listed as a listener, though its own
 * health comes only from the constants interface.
 */
public interface HealthCheckServiceMBean extends AbstractNitrogenServiceMBean,
		HealthCheckListener {
	/**
	 * All services that may be consulted when health checking is performed on
	 * demand. Values in the list are ObjectNames of service instances.
	 */
	String[] getHealthCheckListeners();

	/**
	 * Each string is trimmed and parsed as an ObjectName; invalid entries are dropped.
	 */
	void setHealthCheckListeners(String[] objectNames);

	public String healthCheck();

	public String detailedHealthCheck();

	public String healthDiagnosis();

	/**
	 * May answer from a cached result; see getDbCheckInterval.
	 */
	boolean isDatabaseOK();

	/**
	 * Milliseconds for which a database check result is reused.
	 */
	public long getDbCheckInterval();

	public void setDbCheckInterval(long dbCheckInterval);
}
