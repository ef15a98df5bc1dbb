package com.raldaro.nitro.service.reporting;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

/**
 * Adds the HTTP port and context path that WCFReportingService uses to build the URLs for the WCF
 * servlet.
 */
public interface WCFReportingServiceMBean extends AbstractNitrogenServiceMBean,
                                                  ReportHandler {

  /**
   * Servlet-relative path for accessing WCF Reporting Servlet
   */
  static final String PATH_REPORTING_SERVLET = "/reporting";

  /**
   * WCF Reporting Servlet command for listing available reports.
   */
  static final String PATH_LIST_REPORTS = "/listReports";

  public String getHttpPort();

  public void setHttpPort(String httpPort);

  public String getWcfContextPath();

  public void setWcfContextPath(String wcfContextPath);

}
