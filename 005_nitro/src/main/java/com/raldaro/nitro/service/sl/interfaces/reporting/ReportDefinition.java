package com.raldaro.nitro.service.sl.interfaces.reporting;

import java.util.Collection;

/**
 * A report template that a report handler of the given report type can run, with the parameters
 * it takes.
 */
public interface ReportDefinition {

    String getReportType();

    String getId();

    String getName();

    String getDescription();

    String getReportGroup();

    Collection<ReportParameter> getParameters();
}
