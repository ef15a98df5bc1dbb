/*
 * Management interface that joins the JBoss ServiceMBean lifecycle with diagnostic and
 * health-check listening, and exposes the build id, version, hash code and a diagnostic snapshot
 * as text.
 */
package com.raldaro.nitro.service;

import com.raldaro.nitro.service.diagnostic.DiagnosticListener;
import com.raldaro.nitro.service.health.HealthCheckListener;

import org.jboss.system.ServiceMBean;

/**
 * Interface for the <em>NitrogenService</em>.
 * 
 */
public interface NitrogenServiceMBean extends ServiceMBean,
		DiagnosticListener, HealthCheckListener {

	public String getServiceBuildId();

	public String getServiceVersion();

	public long getServiceHashCode();

	public String diagnosticSnapshotAsString();

}
