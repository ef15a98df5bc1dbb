package com.raldaro.nitro.service.sl.impl.monitor;

import com.raldaro.nitro.service.health.HealthCheckServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.monitor.IServerSelfMonitor;

/**
 * The implementation of the {@link IServerSelfMonitor}.
 * 
 */
public class ServerSelfMonitorBean
  implements IServerSelfMonitor
{

  /**
   * The Health Check Service Mbean.
   */
  protected HealthCheckServiceMBean mHealthCheckService;


  /**
   * {@inheritDoc}
   * 
   * @see com.raldaro.nitro.service.sl.interfaces.monitor.IServerSelfMonitor#isDatabaseOK()
   */
  public boolean isDatabaseOK()
  {
    // Delegates with no null check, so calling this before setHealthCheckService has injected the
    // service fails with a NullPointerException rather than reporting the database as down.
    return mHealthCheckService.isDatabaseOK();
  }


  /**
   * Returns the health check service.
   * 
   * @return The health check service
   */
  public HealthCheckServiceMBean getHealthCheckService()
  {
    // Returns the injected service itself, so callers share the same instance this monitor uses.
    return mHealthCheckService;
  }


  /**
   * Sets the health check service.
   * 
   * @param healthCheckService
   *          The health check service
   */
  public void setHealthCheckService(HealthCheckServiceMBean healthCheckService)
  {
    mHealthCheckService = healthCheckService;
  }

}
