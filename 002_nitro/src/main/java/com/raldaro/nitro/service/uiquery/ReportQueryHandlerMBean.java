package com.raldaro.nitro.service.uiquery;

import com.raldaro.nitro.model.topology.DataObject;

import java.util.List;

import javax.management.ObjectName;

/**
 * Interface to the report query handler.
 * <p>
 * Handler for UI Query scheme reports.
 * <p>
 * Reports are expected to have the following URL: <tt>/reports</tt>.
 * <p>
 * Report template URL are expected to have the following URL: <tt>/templates</tt>.
 * <p>
 * Schedule URL are expected to have the following URL: <tt>/schedules</tt>.
 * <p>
 * Scheduled report URL are expected to have the following URL: <tt>/scheduledReports</tt>.
 */
public interface ReportQueryHandlerMBean extends AbstractUIQueryHandlerMBean {

    /**
     * The root path for reports.
     */
    String ROOT_PATH_REPORT = "reports";

    /**
     * The root path for report templates.
     */
    String ROOT_PATH_TEMPLATE = "templates";

    /**
     * The root path for schedules.
     */
    String ROOT_PATH_SCHEDULE = "schedules";

    /**
     * The root path for scheduled reports.
     */
    String ROOT_PATH_SCHEDULED_REPORTS = "scheduledReports";

    /**
     * Get the object name representing the reporting service.
     * 
     * @return the object name for the service.
     */
    ObjectName getReportingService();

    /**
     * Set the object name representing the reporting service.
     * 
     * @param objectName the object name for the service.
     */
    void setReportingService(ObjectName objectName);

    /**
     * Get the object name representing the schedule service.
     * 
     * @return the object name for the service.
     */
    ObjectName getScheduleService();

    /**
     * Set the object name representing the schedule service.
     * 
     * @param objectName the object name for the service.
     */
    void setScheduleService(ObjectName objectName);

    /**
     * Get the object name representing the event service.
     * 
     * @return the object name for the service.
     */
    ObjectName getEventService();

    /**
     * Set the object name representing the event service.
     * 
     * @param objectName the object name for the service.
     */
    void setEventService(ObjectName objectName);

    /**
     * Clear some of the caches to provide for newly created reports.
     */
    void clearCaches();

    /**
     * List the available reports.
     * 
     * @return the list of available reports.
     */
    List<DataObject> listReports();

    /**
     * List the available report templates.
     * 
     * @return the available report templates.
     */
    List<DataObject> listReportTemplates();

    /**
     * List of the schedules available for running and scheduling reports.
     * 
     * @return the list of the schedules available for running and scheduling reports.
     */
    List<DataObject> listAllSchedules();

    /**
     * Get the list of currently scheduled reports.
     * 
     * @return the list of currently scheduled reports.
     */
    List<DataObject> listAllScheduledReports();

    /**
     * Get the data on a report.
     * 
     * @param dataObject the data object to get the raw report data for.
     * @return the report data
     */
    byte[] getReportData(DataObject dataObject);
}
