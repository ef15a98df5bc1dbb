/*
 * Declares the reporting service: it lists report definitions, builds a ReportContext from a
 * definition, manages scheduled reports, and fetches or deletes their stored outputs. A context
 * from createReportContext is the input to createScheduledReport, generateReport and
 * executeReport, and getReportDefinition can map a context back to its definition.
 * Scheduled-report and result operations carry SecureInstance with WRITE or READ access, and save
 * and delete also run inside a Spring transaction.
 */
package com.raldaro.nitro.service.sl.interfaces.reporting;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.reporting.ReportStream;
import com.raldaro.nitro.service.sl.aop.SecureInstance;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * Interface for Reporting Service
 */
public interface IReportingService extends EntityLookupSupport {
	Collection<ReportDefinition> listAvailableReports();

	ScheduledReport createScheduledReport(ReportContext defaultReportContext);

	ReportContext createReportContext(ReportDefinition reportDefinition);

	@SecureInstance(access = SecureInstance.ACCESS_TYPE.WRITE)
	ScheduledReport editScheduledReport(ScheduledReport scheduledReport);

	@SecureInstance(access = SecureInstance.ACCESS_TYPE.WRITE)
	@Transactional
	ScheduledReport saveScheduledReport(ScheduledReport scheduledReport);

	@SecureInstance(access = SecureInstance.ACCESS_TYPE.WRITE)
	@Transactional
	void deleteScheduledReport(ScheduledReport report);

	@SecureInstance(access = SecureInstance.ACCESS_TYPE.READ)
	ScheduledReport getScheduledReport(String name);

	ReportDefinition getReportDefinition(String reportName, String kind);

	ReportDefinition getReportDefinition(ReportContext context);

	Collection<? extends ScheduledReport> getAllScheduledReports();

	Collection<? extends ScheduledReport> getScheduledReports(ReportDefinition reportDefinition);

	@SecureInstance(access = SecureInstance.ACCESS_TYPE.READ)
	List<ReportOutput> getReportResults(ScheduledReport report);

	/**
	 * One overload selects by scheduled report and timestamp and returns a stream; the other
	 * selects by id and returns the whole content as a byte array.
	 */
	@SecureInstance(access = SecureInstance.ACCESS_TYPE.READ)
	InputStream getReportData(ScheduledReport parentReport, Timestamp timestamp);

	@SecureInstance(access = SecureInstance.ACCESS_TYPE.READ)
	byte[] getReportData(String id);

	@SecureInstance(access = SecureInstance.ACCESS_TYPE.WRITE)
	void deleteReportResults(List<String> reportIds);

	@SecureInstance(access = SecureInstance.ACCESS_TYPE.WRITE)
	void deleteGeneratedReports(List<DataObject> reportDataObjects);

	/**
	 * generateReport takes an output format and returns a ReportOutput, while executeReport
	 * returns a ReportStream.
	 */
	ReportOutput generateReport(ReportContext context, String format);

	ReportStream executeReport(ReportContext context);

	void deleteReportResults(String id);

}
