/*
 * Forwards every reporting operation to a ReportingServiceMBean and returns its result unchanged,
 * so this class adds no reporting logic of its own. setReportingService must supply that delegate
 * before any other method runs, or each call fails with a NullPointerException. Several write and
 * run operations carry @Auditable: saving or deleting a scheduled report, executing or generating
 * a report, and deleting results or generated reports.
 */
package com.raldaro.nitro.service.sl.impl.reporting;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.reporting.ReportStream;
import com.raldaro.nitro.service.reporting.ReportingServiceMBean;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.impl.AbstractServiceBean;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.FinderException;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.reporting.IReportingService;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportContext;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportDefinition;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportOutput;
import com.raldaro.nitro.service.sl.interfaces.reporting.ScheduledReport;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

/**
 * Service layer facade that delegates to the reporting service
 */
public class ReportingServiceBean extends AbstractServiceBean
	implements IReportingService {
	
	/**
	 * Single delegate shared by all methods. Nothing here checks it for null.
	 */
	private ReportingServiceMBean mReportingService;
	
	public ReportingServiceMBean getReportingService() {
		return mReportingService;
	}

	/**
	 * Must be called before any service method is used. Passing null leaves every later call
	 * failing.
	 */
	public void setReportingService(ReportingServiceMBean reportingService) {
		mReportingService = reportingService;
	}

	public Collection<ReportDefinition> listAvailableReports() {
		return mReportingService.listAvailableReports();
	}

	public ReportContext createReportContext(ReportDefinition definition) {
		return mReportingService.createReportContext(definition);
	}

	public ScheduledReport createScheduledReport(ReportContext reportCtx) {
		return mReportingService.createScheduledReport(reportCtx);
	}
	
	/**
	 * Audited, like the deletes and the two report runs below. Editing and reading are not
	 * audited.
	 */
	@Auditable
	public ScheduledReport saveScheduledReport(ScheduledReport report) {
		return mReportingService.saveScheduledReport(report);
	}

	public ScheduledReport editScheduledReport(ScheduledReport report) {
		return mReportingService.editScheduledReport(report);
	}

	@Auditable
	public void deleteScheduledReport(ScheduledReport report) {
		mReportingService.deleteScheduledReport(report);
	}


	public ScheduledReport getScheduledReport(String id) {
		return mReportingService.getScheduledReport(id);
	}
    
    public ReportDefinition getReportDefinition(String type, String id){
        return mReportingService.getReportDefinition(type, id);
    }

	public ReportDefinition getReportDefinition(ReportContext report) {
		return mReportingService.getReportDefinition(report);
	}
	
    public Collection<? extends ScheduledReport> getAllScheduledReports() {
        return mReportingService.getAllScheduledReports();
    }

	public Collection<? extends ScheduledReport> getScheduledReports(
			ReportDefinition defn) {
		return mReportingService.getScheduledReports(defn);
	}
    
    public List<ReportOutput> getReportResults(ScheduledReport report) {
        return mReportingService.getReportResults(report);
    }

	/**
	 * Returns the output of one run of the report, picked by its run timestamp. Contrast the
	 * String overload below, which returns a byte array by id.
	 */
	public InputStream getReportData(ScheduledReport report, Timestamp dateRun) {
		return mReportingService.getReportData(report, dateRun);
	}
	
    /**
     * Looks the data up by id alone rather than by report and run time.
     */
    public byte[] getReportData(String id) {
        return mReportingService.getReportData(id);        
    }

	/**
	 * Deletes results by a list of ids. The String overload further down deletes by
	 * scheduled-report id instead.
	 */
	@Auditable
    public void deleteReportResults(List<String> ids){
		mReportingService.deleteReportResults(ids);
    }

	@Auditable
	public void deleteGeneratedReports(List<DataObject> reports) {
		mReportingService.deleteGeneratedReports(reports);
	}

	/**
	 * Casts the given object to ScheduledReport. Any other type throws ClassCastException rather
	 * than FinderException.
	 */
	@Override
	protected EntityInfo wrap(Object object) throws FinderException {
		return (ScheduledReport) object;
	}
	
    /**
     * Goes straight to the delegate and does not pass the result through wrap here.
     */
    public EntityInfo getByID(String id) throws ServiceLayerException {
    	return mReportingService.getByID(id);
    }

	/**
	 * executeReport returns a ReportStream. generateReport below takes a scheduled-report id and
	 * returns a ReportOutput.
	 */
	@Auditable
	public ReportStream executeReport(ReportContext rc) {
		return mReportingService.executeReport(rc);
	}
	
	@Auditable
    public ReportOutput generateReport(ReportContext rc, String scheduledReportId) {
		return mReportingService.generateReport(rc, scheduledReportId);
	}

	/**
	 * Audited overload that removes all results of one scheduled report by its id.
	 */
	@Auditable
	public void deleteReportResults(String scheduledReportId) {
		mReportingService.deleteReportResults(scheduledReportId);
	}

}
