package com.raldaro.nitro.service.reporting;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.sl.interfaces.reporting.IReportingService;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportOutput;

import java.util.List;

/**
 * Combines the service lifecycle, the reporting API and deployment hooks into the management
 * interface of the reporting service.
 */
public interface ReportingServiceMBean extends AbstractNitrogenServiceMBean,
                                              IReportingService,
                                              DeploymentSupport {

  /**
   * Register the given report handler for the MBean service
   */
  void registerHandler(ReportHandler handler);

  /**
   * Deregister the given report handler from the MBean service
   */
  void deregisterHandler(ReportHandler handler);

  /**
   * Returns the stored outputs of every report, across all handlers registered with the service.
   */
  List<ReportOutput> retrieveAllReportResults();
}
