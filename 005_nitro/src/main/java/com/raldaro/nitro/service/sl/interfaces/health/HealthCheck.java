/*
 * Three levels of health reporting, each returned as a plain string.
 */
package com.raldaro.nitro.service.sl.interfaces.health;

public interface HealthCheck {

	public String healthCheck();

	public String detailedHealthCheck();

	public String healthDiagnosis();
}
