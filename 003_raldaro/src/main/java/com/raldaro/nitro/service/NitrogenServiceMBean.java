package com.raldaro.nitro.service;

import com.raldaro.nitro.api.diagnostic.DiagnosticProvider;
import com.raldaro.nitro.service.health.HealthCheckListener;

import org.jboss.system.ServiceMBean;

/**
 * Management interface for services that provide standard behavior
 * such as lifecycle and health state.
 *
 */
public interface NitrogenServiceMBean
    extends ServiceMBean, DiagnosticProvider, HealthCheckListener
{
    /**
     * Returns the build id of the current services.
     * 
     * @returns the build id of the current services.
     */
    public String getServiceBuildId();
    
    /**
     * Returns the version of the current services.
     * 
     * @returns the version of the current services.
     */
    public String getServiceVersion();
    
    /**
     * Returns the hash code of the service implementation.
     */
    public long getServiceHashCode();

    /**
     * Returns a string containing a diagnostic snapshot of the services.
     * 
     * @returns the diagnostic snapshot
     */
    public String diagnosticSnapshotAsString();
}
