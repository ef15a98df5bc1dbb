/*
 * Answers UI queries for generated reports, report templates, schedules and scheduled reports by
 * turning objects from the reporting and schedule services into DataObjects whose unique ids are a
 * type prefix plus the object's id, then returning the one whose id equals the query's root path.
 * Generated reports are built in one pass and cached in mReportResults, which handleNotification
 * and clearCaches empty and performEviction drops once unread for a timer period; the other three
 * lists are rebuilt on every call. startService registers for reporting-service notifications, so
 * that service's name must be set first, and a "Report Generated" notification publishes a
 * ReportGeneratedEvent.
 */
package com.raldaro.nitro.service.uiquery;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.event.EventServiceMBean;
import com.raldaro.nitro.service.reporting.ReportResultNotification;
import com.raldaro.nitro.service.reporting.ReportingServiceMBean;
import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.schedule.service.ScheduleNotFoundException;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportDefinition;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportOutput;
import com.raldaro.nitro.service.sl.interfaces.reporting.ScheduledReport;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.nitro.service.util.ConfigChangeNotification;
import com.raldaro.nitro.service.util.MBeanRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.springframework.util.StringUtils;

/**
 * 
 * This class is responsible for processing paths and queries that pertain to
 * report objects (reports, templates, schedules, etc...)
 * 
 */
public class ReportQueryHandler extends AbstractUIQueryHandler implements
        ReportQueryHandlerMBean, CoreSchemaConstants, NotificationListener {
    private static final LogCategory CAT = LogCategory
            .getInstance(ReportQueryHandler.class);

    public static final String UNIQUEID_PREFIX_REPORTS = "/reports/";
    public static final String UNIQUEID_PREFIX_TEMPLATES = "/templates/";
    public static final String UNIQUEID_PREFIX_SCHEDULES = "/schedules/";
    public static final String UNIQUEID_PREFIX_SCHEDULED_REPORTS = "/scheduledReports/";

    /**
     * The first-path-element names this handler serves, handed out by getRootPaths; process
     * branches on the same four names and adds nothing for any other name.
     */
    private static final Set<String> ROOT_PATHS = Collections
            .unmodifiableSet(new HashSet<String>(Arrays.asList(new String[] {
                    "reports", "templates", "schedules",
                    "scheduledReports" })));

    /**
     * Each reference is configured by ObjectName through its setter, and every service call in
     * this class goes through its ref().
     */
    private MBeanRef<ReportingServiceMBean> mReportingService = new MBeanRef<ReportingServiceMBean>();
    private MBeanRef<ScheduleServiceMBean> mScheduleService = new MBeanRef<ScheduleServiceMBean>();
    private MBeanRef<EventServiceMBean> mEventService = new MBeanRef<EventServiceMBean>();

    /**
     * Null means no report results are loaded, and the next listReports rebuilds them. Held in an
     * AtomicReference so eviction can use compareAndSet while readers may replace it.
     */
    private AtomicReference<ReportResults> mReportResults = new AtomicReference<ReportResults>();

    public ReportQueryHandler() {
        super();
    }

    /**
     * @return the reportingService
     */
    public ObjectName getReportingService() {
        return mReportingService.getObjectName();
    }

    /**
     * @param reportingService
     *            the reportingService to set
     */
    public void setReportingService(ObjectName reportingService) {
        mReportingService.setObjectName(reportingService);
    }

    /**
     * @return the scheduleService
     */
    public ObjectName getScheduleService() {
        return mScheduleService.getObjectName();
    }

    /**
     * @param scheduleService
     *            the scheduleService to set
     */
    public void setScheduleService(ObjectName scheduleService) {
        mScheduleService.setObjectName(scheduleService);
    }

    /**
     * @return the eventService
     */
    public ObjectName getEventService() {
        return mEventService.getObjectName();
    }

    public void setEventService(ObjectName name) {
        mEventService.setObjectName(name);
    }

    @Override
    protected void startService() throws Exception {
        super.startService();
        // Listens on the reporting service's name with a filter that passes only
        // ReportResultNotification and ConfigChangeNotification, so handleNotification sees
        // nothing else; stopService removes the listener before the superclass stops.
        getServer().addNotificationListener(
                mReportingService.getObjectName(),
                this,
                new NotificationFilter() {
                    public boolean isNotificationEnabled(
                            Notification notification) {
                        return notification instanceof ReportResultNotification
                                || notification instanceof ConfigChangeNotification;
                    }
                }, null);
    }

    @Override
    protected void stopService() throws Exception {
        getServer().removeNotificationListener(mReportingService.getObjectName(), this);
        super.stopService();
    }

    public void handleNotification(Notification notification, Object handback) {
        // clear out cache on change
        mReportResults.set(null);

        // Every notification that passes the filter empties the cache, but only a
        // ReportResultNotification of type "Report Generated" also publishes an event, with its
        // user data taken as the ReportOutput.
        if (notification instanceof ReportResultNotification) {
            if (notification.getType().equals("Report Generated")) {
                sendReportGeneratedEvent((ReportOutput) notification
                        .getUserData());
            }
        }
    }

    /**
     * Builds the event in a fresh query context, stamps it with the run date and nests the
     * marshalled report; the null cache map makes marshalReport fetch the scheduled report from
     * the reporting service directly.
     */
    private void sendReportGeneratedEvent(ReportOutput output) {
        UIQueryService.QueryContext ctx = createQueryContext();
        DataObject event = getDataObject(ctx, getType("ReportGeneratedEvent"));
        event.set("createdTime", output.getDateRun());
        DataObject report = marshalReport(ctx, output, null);
        event.set("report", report);
        mEventService.ref().publish(event);
    }

    @Override
    protected void performEviction() {
        // throw away report results not accessed within the timer period
        long lastAccessedCutOff = System.currentTimeMillis() - mTimer.getTimerPeriod()*1000L;

        ReportResults results = mReportResults.get();
        if (results != null && results.mLastAccessed < lastAccessedCutOff) {
            // compareAndSet clears only the instance that was checked, so a newer result stored by
            // another thread in between is kept.
            mReportResults.compareAndSet(results, null);
        }
    }

    public void clearCaches() {
        mReportResults.set(null);
    }

    public Set<String> getRootPaths() {
        return ROOT_PATHS;
    }

    public List<DataObject> process(UIQueryService.QueryContext ctx) {
        // these queries are a little different, in that they return
        // a single DataObject rather than an array.
        ArrayList<DataObject> results = new ArrayList<DataObject>();

        // Only the first path element's name picks the branch, while matching uses ctx.mRootPath;
        // each branch adds exactly one entry, which is null when no id matches, and an unknown
        // name gives an empty list.
        if ("reports".equals(ctx.mPathElements[0].mName)) {
            results.add(processReportQuery(ctx));
        } else if ("schedules".equals(ctx.mPathElements[0].mName)) {
            results.add(processScheduleQuery(ctx));
        } else if ("scheduledReports".equals(ctx.mPathElements[0].mName)) {
            results.add(processScheduledReportQuery(ctx));
        } else if ("templates".equals(ctx.mPathElements[0].mName)) {
            results.add(processTemplateQuery(ctx));
        }

        return results;
    }

    protected DataObject processReportQuery(UIQueryService.QueryContext ctx) {
        List<DataObject> reports = listReports();

        // match by uniqueid
        for (DataObject report : reports) {
            // Matches the full unique id, so a root path of "/reports/42" finds the report whose
            // id is 42; reports come from the cache, while the other lookups below use freshly
            // built lists.
            if (report.getUniqueId().equals(ctx.mRootPath)) {
                return report;
            }
        }

        return null;
    }

    /**
     * Schedules are fetched and marshalled anew on each query, then scanned for an id such as
     * "/schedules/7".
     */
    protected DataObject processScheduleQuery(UIQueryService.QueryContext ctx) {
        List<DataObject> schedules = listAllSchedules();
        for (DataObject schedule : schedules) {
            if (schedule.getUniqueId().equals(ctx.mRootPath)) {
                return schedule;
            }
        }

        return null;
    }

    protected DataObject processScheduledReportQuery(UIQueryService.QueryContext ctx) {
        List<DataObject> scheduledReports = listAllScheduledReports();
        for (DataObject scheduledReport : scheduledReports) {
            if (scheduledReport.getUniqueId().equals(ctx.mRootPath)) {
                return scheduledReport;
            }
        }

        return null;
    }

    /**
     * Templates are likewise rebuilt per query before the linear scan by unique id.
     */
    protected DataObject processTemplateQuery(UIQueryService.QueryContext ctx) {

        List<DataObject> templates = listReportTemplates();
        for (DataObject template : templates) {
            if (template.getUniqueId().equals(ctx.mRootPath)) {
                return template;
            }
        }

        return null;
    }

    public List<DataObject> listReports() {
        return getReportResults().mResults;
    }

    private ReportResults getReportResults() {

        // Loads on a miss and stores the result, then stamps mLastAccessed on every read so that
        // performEviction keeps results still in use.
        ReportResults results = mReportResults.get();
        if (results == null) {
            results = loadReportResults();
            mReportResults.set(results);
        }

        // update latest access time
        results.mLastAccessed = System.currentTimeMillis();

        return results;
    }

    private ReportResults loadReportResults() {
        ReportingServiceMBean reportingSvc = mReportingService.ref();

        Collection<? extends ScheduledReport> reports = reportingSvc
                .getAllScheduledReports();

        Map<String, ScheduledReport> reportsById = new HashMap<String, ScheduledReport>(
                4);

        // Indexes scheduled reports by id once, so marshalReport finds each output's scheduled
        // report in this map instead of asking the reporting service per output; a duplicate id
        // keeps the last one.
        for (ScheduledReport report : reports) {
            reportsById.put(report.getId(), report);
        }

        List<ReportOutput> results = reportingSvc.retrieveAllReportResults();

        ReportResults reportResults = new ReportResults();
        reportResults.mTimeProduced = System.currentTimeMillis();

        // All cached reports share one context covering the 3,600,000 ms before mTimeProduced,
        // with the remaining arguments fixed as shown.
        UIQueryService.QueryContext ctx = mUIQueryService.ref().createQueryContext(
                new Date(reportResults.mTimeProduced - 3600000), new Date(
                        reportResults.mTimeProduced), 0, "", null,
                "foglight-5",
                "foglight-5");
        for (ReportOutput result : results) {
            reportResults.mResults.add(marshalReport(ctx, result,
                    reportsById));
        }

        return reportResults;
    }

    private DataObject marshalReport(UIQueryService.QueryContext ctx, ReportOutput result,
            Map<String, ScheduledReport> scheduledReportsCache) {
        // Resolves the template from the output's report context. The scheduled report is looked
        // up only when the output's scheduled report id has text, from the given map or else from
        // the service, and the schedule only when a scheduled report was found; a missing schedule
        // leaves it null instead of failing.
        ReportDefinition template = mReportingService.ref().getReportDefinition(result.getReportContext());
        ScheduledReport schedRpt = null;
        String scheduledReportId = result.getScheduledReportId();
        if (StringUtils.hasText(scheduledReportId)) {
            if (null != scheduledReportsCache) {
                schedRpt = scheduledReportsCache.get(scheduledReportId);
            } else {
                schedRpt = mReportingService.ref()
                        .getScheduledReport(result.getScheduledReportId());
            }
        }
        NamedSchedule schedule = null;
        if (null != schedRpt) {
            try {
                schedule = mScheduleService.ref().getScheduleRef(
                        schedRpt.getScheduleId());
            } catch (ScheduleNotFoundException snfe) {
                // the schedule is left unset
                CAT.ignoreException("Schedule not found for report.", snfe);
            }
        }

        return marshalReport(ctx, getType("Report"), template, schedRpt, result,
                schedule);
    }

    private DataObject marshalReport(UIQueryService.QueryContext ctx, TopologyType reportType,
            ReportDefinition template, ScheduledReport schedRpt,
            ReportOutput result, NamedSchedule schedule) {
        // Scheduled-report fields are set only when schedRpt is found, while isBasedOnSchedule is
        // true whenever the output has a scheduled report id, found or not. reportName prefers the
        // context's report name: with scheduled name "Daily" and an empty context name it is
        // "Daily", with context name "Q3" it is "Q3", and with neither it is null.
        DataObject obj = getDataObject(ctx, reportType);
        obj.setUniqueId(UNIQUEID_PREFIX_REPORTS + result.getId());
        obj.set("reportId", result.getId());
        obj.set("user", result.getReportContext().getUserName());
        String reportName = null;
        if (null != schedRpt) {
            reportName = schedRpt.getName();
            obj.set("name", schedRpt.getName());
            obj.set("scheduledReportId", schedRpt.getID());
            obj.set("scheduleId", schedRpt.getScheduleId());
            obj.set("isEnabled", !schedRpt.isDisabled());
            obj.set("numResultsRetained", schedRpt.getNumResultsRetained());
        }
        obj.set("scheduleName", schedule != null ? schedule.getName() : null);
        obj.set("templateId", result.getReportContext().getReportId());
        obj.set("templateName", template != null ? template.getName() : null);
        obj.set("dateRun", result.getDateRun());
        obj.set("errorMessage", result.getErrorMessage());
        obj.set("size", result.getSize());
        obj.set("emailRecipients", result.getReportContext()
                .getEmailRecipients());
        obj.set("reportFormat", result.getReportContext().getReportFormat());
        obj.set("isGeneratedManually", result.getReportContext()
                .isGeneratedManually());
        obj.set("isBasedOnSchedule", StringUtils.hasText(result
                .getScheduledReportId()));
        String reportResultName = result.getReportContext().getReportName();
        if (StringUtils.hasText(reportResultName)) {
            reportName = reportResultName;
        }
        obj.set("reportName", reportName);

        return obj;
    }

    /**
     * One loaded snapshot of report outputs; mTimeProduced marks when it was built and anchors the
     * query context, and mLastAccessed is rewritten on each read.
     */
    private static class ReportResults {
        List<DataObject> mResults = new ArrayList<DataObject>();
        long mTimeProduced;
        boolean mIsStale;
        /**
         * the last time this result was accessed (or nearly so). For
         * eviction purposes.
         */
        long mLastAccessed;
    }

    public List<DataObject> listReportTemplates() {
        return getReportTemplates();
    }

    /**
     * Not cached: each call lists the templates again and marshals one DataObject per template,
     * all in a single shared context.
     */
    private List<DataObject> getReportTemplates() {
        ReportingServiceMBean reportingSvc = mReportingService.ref();

        Collection<? extends ReportDefinition> availableTemplates = reportingSvc
                .listAvailableReports();

        TopologyType reportTemplate = getType("ReportTemplate");

        UIQueryService.QueryContext ctx = createQueryContext();
        List<DataObject> templates = new ArrayList<DataObject>();
        for (ReportDefinition template : availableTemplates) {
            templates.add(marshalReportTemplate(ctx, reportTemplate, template));
        }

        return templates;
    }

    private DataObject marshalReportTemplate(UIQueryService.QueryContext ctx,
            TopologyType reportTemplate, ReportDefinition template) {
        DataObject obj = getDataObject(ctx, reportTemplate);
        obj.setUniqueId(UNIQUEID_PREFIX_TEMPLATES + template.getId());
        obj.set("name", template.getName());
        obj.set("id", template.getId());
        obj.set("group", template.getReportGroup());
        obj.set("type", template.getReportType());
        obj.set("desc", template.getDescription());

        return obj;
    }

    public List<DataObject> listAllSchedules() {
        return getSchedules();
    }

    /**
     * Not cached either; one DataObject per schedule, each with unique id "/schedules/" plus its
     * id.
     */
    private List<DataObject> getSchedules() {
        ScheduleServiceMBean scheduleSvc = mScheduleService.ref();

        Collection<? extends NamedSchedule> availableSchedules = scheduleSvc
                .getAllSchedules();

        TopologyType namedSchedule = getType("NamedSchedule");

        UIQueryService.QueryContext ctx = createQueryContext();
        List<DataObject> schedules = new ArrayList<DataObject>();
        for (NamedSchedule schedule : availableSchedules) {
            schedules.add(marshalSchedule(ctx, namedSchedule, schedule));
        }

        return schedules;
    }

    private DataObject marshalSchedule(UIQueryService.QueryContext ctx,
            TopologyType namedSchedule, NamedSchedule schedule) {
        DataObject obj = getDataObject(ctx, namedSchedule);
        obj.setUniqueId(UNIQUEID_PREFIX_SCHEDULES + schedule.getId());
        obj.set("name", schedule.getName());
        obj.set("id", schedule.getId());
        obj.set("description", schedule.getDescription());

        return obj;
    }

    public List<DataObject> listAllScheduledReports() {
        return getAllScheduledReports();
    }

    /**
     * Not cached; for each scheduled report the template and schedule are fetched separately, so a
     * schedule that cannot be found gives a null scheduleName rather than dropping the report.
     */
    private List<DataObject> getAllScheduledReports() {
        ReportingServiceMBean reportingSvc = mReportingService.ref();

        Collection<? extends ScheduledReport> scheduledReports = reportingSvc
                .getAllScheduledReports();

        TopologyType scheduledReport = getType("ScheduledReport");

        UIQueryService.QueryContext ctx = createQueryContext();

        List<DataObject> reports = new ArrayList<DataObject>();
        for (ScheduledReport report : scheduledReports) {
            ReportDefinition template = reportingSvc
                    .getReportDefinition(report.getReportContext());

            NamedSchedule schedule;
            try {
                schedule = mScheduleService.ref().getScheduleRef(report.getScheduleId());
            } catch (ScheduleNotFoundException snfe) {
                // the schedule is left unset
                CAT.ignoreException("Schedule not found for report.", snfe);
                schedule = null;
            }
            
            reports.add(marshalScheduledReport(ctx, scheduledReport, report,
                    template, schedule));
        }

        return reports;
    }

    private DataObject marshalScheduledReport(UIQueryService.QueryContext ctx,
            TopologyType scheduledReport, ScheduledReport report,
            ReportDefinition reportDef, NamedSchedule namedSchedule) {
        DataObject obj = getDataObject(ctx, scheduledReport);
        // The unique id uses getId() while the "id" field uses getID(), as in marshalReport.
        obj.setUniqueId(UNIQUEID_PREFIX_SCHEDULED_REPORTS + report.getId());
        obj.set("name", report.getName());
        obj.set("id", report.getID());
        obj.set("templateType", report.getReportContext().getReportType());
        obj.set("templateId", report.getReportContext().getReportId());
        obj.set("userName", report.getReportContext().getUserName());
        obj.set("scheduleId", report.getScheduleId());
        obj.set("isEnabled", !report.isDisabled());
        obj.set("numResultsRetained", report.getNumResultsRetained());
        obj.set("parameters", report.getReportContext().getParameters());

        // "parameters" is set again with a new HashMap copy of the context's parameters, which
        // stays empty when they are null.
        Map<String, Object> parameters = new HashMap<String, Object>(4);
        if (report.getReportContext().getParameters() != null) {
            parameters.putAll(report.getReportContext().getParameters());
        }

        obj.set("parameters", parameters);
        obj.set("templateName", reportDef != null ? reportDef.getName() : null);
        obj.set("scheduleName", namedSchedule != null ? namedSchedule.getName() : null);
        obj.set("emailRecipients", report.getReportContext()
                .getEmailRecipients());
        obj.set("reportFormat", report.getReportContext().getReportFormat());
        obj.set("reportName", report.getReportContext().getReportName());

        return obj;
    }

    public byte[] getReportData(DataObject report) {
        // Returns null unless the object is of type "Report" and its unique id is the reports
        // prefix plus at least one character; "/reports/42" asks the reporting service for the
        // data of id "42".
        if (report.getType().getName().equals("Report")) {
            String uniqueId = report.getUniqueId();
            if (uniqueId.startsWith(UNIQUEID_PREFIX_REPORTS)
                    && uniqueId.length() > UNIQUEID_PREFIX_REPORTS.length()) {
                String id = uniqueId.substring(UNIQUEID_PREFIX_REPORTS
                        .length());
                return mReportingService.ref().getReportData(id);
            }
        }

        return null;
    }
}
