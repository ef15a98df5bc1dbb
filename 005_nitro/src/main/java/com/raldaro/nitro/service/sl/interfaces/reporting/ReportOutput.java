package com.raldaro.nitro.service.sl.interfaces.reporting;

import java.sql.Timestamp;

/**
 * A generated report: when it ran, for which scheduled report and context, its data, or the error
 * that stopped it.
 */
public interface ReportOutput {

    String getId();

    String getScheduledReportId();

    Timestamp getDateRun();

    boolean wasSuccessful();

    String getErrorMessage();

    int getSize();

    byte[] getData();

    ReportContext getReportContext();
}
