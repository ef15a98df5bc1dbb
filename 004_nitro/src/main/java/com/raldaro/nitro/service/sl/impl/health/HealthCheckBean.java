/*
 * Forwards each of the three health-check calls unchanged to an injected HealthCheckServiceMBean
 * and returns its strings as they are.
 */
package com.raldaro.nitro.service.sl.impl.health;

import com.raldaro.nitro.service.health.HealthCheckServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.health.HealthCheck;

/**
 * Implementation of the HealthCheck service, delegating to the health check MBean.
 */
public class HealthCheckBean implements HealthCheck {
	
	private HealthCheckServiceMBean mHealthCheckServiceMBean;
	
	public HealthCheckServiceMBean getHealthCheckServiceMBean() {
		return mHealthCheckServiceMBean;
	}

	/**
	 * Must be called before any health method runs; with no MBean set, each of them throws
	 * NullPointerException.
	 */
	public void setHealthCheckServiceMBean(
			HealthCheckServiceMBean healthCheckServiceMBean) {
		mHealthCheckServiceMBean = healthCheckServiceMBean;
	}
	
	@Override
	public String healthCheck() {
		return mHealthCheckServiceMBean.healthCheck();
	}
	@Override
	public String detailedHealthCheck() {
		return mHealthCheckServiceMBean.detailedHealthCheck();
	}
	
	@Override
	public String healthDiagnosis() {
		return mHealthCheckServiceMBean.healthDiagnosis();		
	}
}
