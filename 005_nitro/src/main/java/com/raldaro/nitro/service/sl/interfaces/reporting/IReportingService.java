package com.raldaro.nitro.service.sl.interfaces.reporting;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.reporting.ReportStream;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;
import com.raldaro.nitro.service.sl.interfaces.ForgeService;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

/**
 * Interface that provides reporting functionality.
 */
@ForgeService(name = "ReportingService")
public interface IReportingService extends
        EntityLookupSupport {
	/**
	 * Lists the available report definitions.
	 *
	 * @return Collection
	 */
	Collection<ReportDefinition> listAvailableReports();

	/**
	 * Remote ReportsService method to create a scheduled report for the
	 * specified remote ReportContext.
	 *
	 * @param reportContext
	 *
	 * @return ScheduledReport
	 *
	 *
	 */
	ScheduledReport createScheduledReport(ReportContext reportContext);

	/**
	 * Remote ReportsService method to create a ReportContext for the specified
	 * ReportDefinition.
	 *
	 * @param reportDefinition
	 *
	 * @return ReportContext
	 *
	 *
	 */
	ReportContext createReportContext(ReportDefinition reportDefinition);

	/**
	 * Remote ReportsService method to edit the specified remote ScheduledReport
	 * object.
	 *
	 * @param scheduledReport
	 *
	 * @return ScheduledReport
	 *
	 *
	 */
	ScheduledReport editScheduledReport(ScheduledReport scheduledReport);

	/**
	 * Remote ReportsService method to save the specified remote
	 * ScheduledReport object and return an updated version.
	 *
	 * @param scheduledReport
	 *
	 * @return ScheduledReport
	 *
	 *
	 */
	ScheduledReport saveScheduledReport(ScheduledReport scheduledReport);

	/**
	 * Remote ReportsService method to delete the specified remote
	 * ScheduledReport object.
	 *
	 * @param scheduledReport
	 *
	 *
	 */
	void deleteScheduledReport(ScheduledReport scheduledReport);

	/**
	 * Retrieves the ScheduledReport identified by the specified
	 * entityId.
	 *
	 * @param entityId
	 *
	 * @return ScheduledReport
	 *
	 *
	 */
	ScheduledReport getScheduledReport(String entityId);

	/**
	 * Remote ReportsService method to get the report
	 * definition for the specified reportType, and reportId.
	 *
	 * @param reportType
	 * @param reportId
	 *
	 * @return ReportDefinition
	 *
	 *
	 */
	ReportDefinition getReportDefinition(String reportType, String reportId);

	/**
	 * Remote ReportsService method to get the report
	 * definition for the specified remote ReportContext.
	 *
	 * @param reportContext
	 *
	 * @return ReportDefinition
	 *
	 *
	 */
	ReportDefinition getReportDefinition(ReportContext reportContext);

	/**
	 * Remote ReportsService method to retrieve all remote ScheduledReport
	 * objects.
	 *
	 * @return Collection<ScheduledReport>
	 *
	 *
	 */
	Collection<? extends ScheduledReport> getAllScheduledReports();

	/**
	 * Remote ReportsService method to retrieve all remote ScheduledReport
	 * objects associated with a given remote ReportDefinition.
	 *
	 * @param reportDefinition
	 *            the remote ReportDefinition to use for filtering Scheduled
	 *            Reports
	 *
	 * @return Collection<ScheduledReport> list of matching ScheduledReports
	 *
	 *
	 */
	Collection<? extends ScheduledReport> getScheduledReports(
	        ReportDefinition reportDefinition);

	/**
	 * Remote ReportsService method to get the remote ReportOutput objects for
	 * the specified remote ScheduledReport.
	 *
	 * @param scheduledReport
	 *
	 * @return List<ReportOutput>
	 *
	 *
	 */
	List<ReportOutput> getReportResults(ScheduledReport scheduledReport);

	/**
	 * Remote ReportsService method to get the list of all report results.
	 *
	 * @return List<ReportOutput>
	 *
	 *
	 */
	List<ReportOutput> retrieveAllReportResults();

	/**
	 * Remote ReportsService method to get a stream of bytes representing the
	 * report-output specified by report and timestamp. It is the caller's
	 * responsibility to close the stream when done.
	 *
	 * @param scheduledReport
	 *            the scheduled report
	 * @param timestamp
	 *            the specific report output of the scheduled report to
	 *            download
	 *
	 * @return InputStream of report data
	 *
	 *
	 */
	InputStream getReportData(ScheduledReport scheduledReport, Timestamp timestamp);
	
	/**
	 * Remote ReportsService method to get a byte array representing the
	 * report-output specified by the report object id.
	 *
	 * @param oid
	 *            the report object id
	 *
	 * @return byte[]
	 *
	 *
	 */
	byte[] getReportData(String oid);
	
	/**
	 * Remote ReportsService method to delete the remote ReportOutput objects
	 * with the specified ids.
	 *
	 * @param oids
	 *
	 *
	 */
	void deleteReportResults(List<String> oids);

	/**
	 * Remote ReportsService method to delete the base Reports.
	 *
	 * @param baseReports
	 *
	 *
	 */
	void deleteGeneratedReports(List<DataObject> baseReports);

	/**
	 * Remote ReportsService method for generating a report with the specified
	 * report-format.
	 *
	 * @param reportContext
	 * @param reportFormatName
	 *            the format for report to be generated
	 * @return ReportOutput generated report-output object
	 *
	 *
	 */
	ReportOutput generateReport(ReportContext reportContext, String reportFormatName);

	/**
	 * Remote ReportsService method for executing the specified report context.
	 *
	 * @param reportContext
	 * @return ReportStream generated report-stream
	 *
	 *
	 */
	ReportStream executeReport(ReportContext reportContext);

	/**
	 * Remote ReportsService method to delete the ReportOutput for the specified
	 * outputId.
	 *
	 * @param reportOutputId
	 *
	 */
	void deleteReportResults(String reportOutputId);
}
