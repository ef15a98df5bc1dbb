package com.raldaro.nitro.service.uiquery.query;

import com.raldaro.nitro.service.monitor.AbstractMonitorMBean;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;

/**
 * MBean to configure a QueryMonitor.  It takes a reference to the UIQueryService as well as configurable
 * parameters time threshold and top N reporter.
 */
public interface QueryMonitorMBean extends AbstractMonitorMBean {
    /**
     * Source of the PreparedQueryFactory whose statistics are read on each monitor cycle.
     */
    UIQueryServiceMBean getUiQueryService();

    void setUiQueryService(UIQueryServiceMBean service);

    /**
     * Minimum total query time per period, in milliseconds, for a query to be reported.
     */
    long getTimeThreshold();

    void setTimeThreshold(long timeThreshold);

    /**
     * Number of slowest queries reported; zero or less reports all of them.
     */
    int getReportTopN();

    void setReportTopN(int reportTopN);
}
