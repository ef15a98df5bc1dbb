/*
 * Contract for a handler of one report type: it names its type, lists the report definitions it
 * offers, and runs a chosen definition with a ReportContext to produce a ReportStream.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.nitro.service.sl.interfaces.reporting.ReportContext;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportDefinition;

import java.util.Collection;

public interface ReportHandler
{
    public String getReportType();
    public Collection< ReportDefinition > listAvailableReports();
    public ReportStream executeReport(ReportDefinition reportDefinition, ReportContext context);

}
