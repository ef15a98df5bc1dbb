package com.raldaro.nitro.service.reporting;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.DeploymentSupportException;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import com.raldaro.nitro.service.notificationbridge.LocalWrapperNotification;
import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.schedule.service.ScheduleNotFoundException;
import com.raldaro.nitro.service.schedule.service.ScheduleService;
import com.raldaro.nitro.service.scheduler.InternalSchedulerException;
import com.raldaro.nitro.service.scheduler.QuartzSchedulerServiceMBean;
import com.raldaro.nitro.service.scheduler.ScheduleWontTriggerException;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.Service;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportContext;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportDefinition;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportOutput;
import com.raldaro.nitro.service.sl.interfaces.reporting.ScheduledReport;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.util.ConfigChangeNotification;
import com.raldaro.nitro.service.util.HibernateHelper;
import com.raldaro.nitro.service.util.HibernateHelper.OperationVersionable;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.springframework.util.StringUtils;

public class ReportingService extends AbstractNitrogenService implements ReportingServiceMBean,
        DeploymentSupport, NotificationListener, NitrogenBroadcastingService {

    /**
     * Category for logging.
     */
    private static final LogCategory CAT = LogCategory.getInstance(ReportingService.class);

    /**
     * Scheduled Report parameter name for parameter serialization
     */
    private static final String REPORT_PARAM_SERIALIZED = "Serialized Report Parameters";

    /**
     * Table name for report outputs.
     */
    private static final String TABLE_REPORT_OUTPUT = "report_output";

    /**
     * Column name for the error message columns
     */
    private static final String COL_RO_ERR_MSG = "ro_error_message";

    protected SessionFactory mSessionFactory;

    protected QuartzSchedulerServiceMBean mScheduler;
    protected ScheduleService mScheduleService;

    private Map<String, ReportHandler> mHandlers;

    private Map<String, ReportRunner> mScheduledTasks;

    protected DataSource mDataSource;

    /** Sql type of the error message column */
    private int mColTypeErrMsg;

    @Override
    protected void startService() throws Exception {

        CAT.debug("Reporting service starting...");

        // Handlers are registered from other threads and read by scheduled tasks, so the map must
        // be concurrent; it starts empty, and handlers added later schedule their own reports
        // through registerHandler.
        mHandlers = new ConcurrentHashMap<String, ReportHandler>(4);

        Connection conn = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);
            // The SQL type of the error message column is read once at startup so the JDBC insert
            // can bind a typed NULL for it; if the column is not reported, -1 is stored and used
            // as that type.
            Map<String, Integer> colTypes = JDBCHelper.getSQLType(conn, TABLE_REPORT_OUTPUT);
            Integer colType = colTypes.get(COL_RO_ERR_MSG);
            mColTypeErrMsg = colType != null ? colType.intValue() : -1;
        }
        finally {
            JDBCHelper.cleanUp(conn);
        }

        CAT.debug("Scheduling reports...");

        // Keyed by scheduled report id; scheduling a report ends its earlier runner first.
        mScheduledTasks = new ConcurrentHashMap<String, ReportRunner>(4);

        // listen for Scheduler changes so jobs that are broken due to schedule changes can be rescheduled
        mScheduleService.addNotificationListener((NotificationListener)this, null, null);
        // The reports are scheduled by the admin console when it starts (scheduleReports).
    }

    @Override
    protected void stopService() throws Exception {
        unscheduleReports();
    }

    /**
     * Unschedules every scheduled report. Only the scheduler jobs are removed; the map entries
     * stay, so a restart builds a fresh map in startService.
     */
    public void unscheduleReports() {
        for (String schedRptId : mScheduledTasks.keySet()) {
            unscheduleReport(schedRptId);
        }
    }

    /**
     * 
     * {@inheritDoc}
     */
    public void handleNotification(Notification notification, Object handback) {
        Object obj = notification.getUserData();

        // Only NamedSchedule payloads matter here; other notification types and payloads from the
        // schedule service are ignored.
        if (obj instanceof com.raldaro.nitro.service.schedule.service.NamedSchedule) {
            if (notification.getType().equals("config.object.deleted")) {
                unscheduleReports((com.raldaro.nitro.service.schedule.service.NamedSchedule)obj);
            }
            else if (notification.getType().equals("config.object.modified")) {
                rescheduleReports((com.raldaro.nitro.service.schedule.service.NamedSchedule)obj);
            }
        }

    }

    /**
     * Schedule all the async init reports.
     */
    public void scheduleReports() {

        try {
            // The handlers are copied now, so the delayed task works only on the handlers
            // registered at startup time; handlers registered afterwards are scheduled by
            // registerHandler instead.
            final Map<String, ReportHandler> handlers = new HashMap<String, ReportHandler>(mHandlers);
            mScheduler.scheduleOnce("Schedule Registered Reports", new Schedulable() {

                public void execute(long scheduledTime) {
                    for (Map.Entry<String, ReportHandler> entry : handlers.entrySet()) {
                        // The returned list is discarded; the call is made for each handler before
                        // its reports are scheduled.
                        entry.getValue().listAvailableReports();
                        scheduleAllReports(entry.getKey());
                    }
                }
            }, System.currentTimeMillis() + 10000);
        }
        catch (InternalSchedulerException se) {
            CAT.errorUnexpected("Failed to schedule startup task", se);
        }
    }

    /**
     * Registers a ReportHandler with the ReportingService so it can run reports.
     * 
     * @param handler
     *            The handler for a specific type of report.
     */
    public void registerHandler(ReportHandler handler) {
        // A second handler with the same report type replaces the first in the map.
        mHandlers.put(handler.getReportType(), handler);
        scheduleAllReports(handler.getReportType());
    }

    /**
     * 
     * {@inheritDoc}
     */
    public void deregisterHandler(ReportHandler handler) {
        // Reports are unscheduled while the handler is still registered, then the handler is
        // removed.
        unscheduleAllReports(handler.getReportType());
        mHandlers.remove(handler.getReportType());
    }

    /**
     * Schedule all scheduled reports corresponding to a specific report type.
     * 
     * @param type
     *            The type of report.
     */
    private void scheduleAllReports(String type) {
        // Every scheduled report is loaded from the database and filtered by type in memory, so
        // the cost grows with the total number of scheduled reports.
        Collection<? extends ScheduledReport> allReports = getAllScheduledReports();
        for (ScheduledReport schedRpt : allReports) {
            if (type.equals(schedRpt.getReportContext().getReportType())) {
                try {
                    scheduleReport(schedRpt);
                }
                catch (RuntimeException e) {
                    CAT.log("errorSchedulingReport", new Object[] {schedRpt.getName(), schedRpt.getID()}, e);
                }
            }
        }
    }

    /**
     * Unschedules all reports corresponding to a specific report type.
     * 
     * @param type
     *            The type of report.
     */
    private void unscheduleAllReports(String type) {
        Collection<? extends ScheduledReport> allReports = getAllScheduledReports();
        for (ScheduledReport schedRpt : allReports) {
            if (type.equals(schedRpt.getReportContext().getReportType())) {
                try {
                    unscheduleReport(schedRpt.getID());
                }
                catch (RuntimeException e) {
                    CAT.ignoreException("Error unscheduling report " + schedRpt.getID(), e);
                }
            }
        }
    }

    /**
     * Schdules a report for execution based on its schedule.
     * 
     * @param schedRpt
     *            The report to schedule.
     */
    private void scheduleReport(ScheduledReport schedRpt) {
        // One runner a report: the handler's registration and the console's start both schedule it.
        unscheduleReport(schedRpt.getID());
        // Disabled reports get no runner and no entry in mScheduledTasks.
        if (schedRpt.isDisabled()) {
            CAT.debug("Skipping scheduling of disabled report: " + schedRpt);
            return;
        }
        CAT.debug("Scheduling Report: " + schedRpt);

        String scheduleId = schedRpt.getScheduleId();

        com.raldaro.nitro.service.schedule.service.NamedSchedule schedule;
        try {
            schedule = mScheduleService.get(scheduleId);
        }
        catch (ScheduleNotFoundException e) {
            // not much can be done right now, fail the report scheduling
            // it might be fixed later by editing the schedule id of the ScheduledReport and doing a schedule all
            CAT.log("scheduleNotFound", new Object[] {scheduleId, schedRpt.getName()}, e);
            return;
        }

        // The runner is recorded only after the scheduler accepts it, so a rejected schedule
        // leaves no entry to unschedule.
        try {
            ReportRunner rptRunner = new ReportRunner(schedRpt.getName(), schedRpt.getID(), scheduleId);
            mScheduler.schedule(rptRunner, schedule);
            mScheduledTasks.put(schedRpt.getID(), rptRunner);
        }
        catch (ScheduleWontTriggerException e) {
            CAT.ignoreException("logged without stack trace", e);
            CAT.log("scheduleWontTrigger", new Object[] {schedRpt.getName(), schedule.getName()});
            return;
        }
        catch (InternalSchedulerException e) {
            CAT.ignoreException("logged without stack trace", e);
            CAT.log("errorSchedulingReport", new Object[] {schedRpt.getName(), schedRpt.getID()});
            return;
        }

        return;
    }

    /**
     * Unschedules a specific report.
     * 
     * @param id
     *            The Id of the report.
     */
    private void unscheduleReport(String id) {
        CAT.debug("Unscheduling Report: " + id);
        // Ids with no recorded runner give null, which the overload below treats as nothing to do.
        unscheduleReport(mScheduledTasks.get(id));
    }

    /**
     * Unscheduling only stops the job; the runner stays in mScheduledTasks until scheduleReport
     * replaces it.
     */
    private void unscheduleReport(ReportRunner rptRunner) {
        if (rptRunner != null) {
            try {
                mScheduler.unschedule(rptRunner);
            }
            catch (InternalSchedulerException e) {
                CAT.ignoreException("Error unscheduling report " + rptRunner.mScheduledReportId, e);
            }
        }
    }

    /**
     * Schedules all scheduled reports that are hooked to a paritcular NamedSchedule.
     * 
     * @param schedule
     *            A NamedSchedule to reschedule reports for. Called when a notification is received from
     *            {@link ScheduleService}
     */
    private void rescheduleReports(com.raldaro.nitro.service.schedule.service.NamedSchedule schedule) {
        // scheduleReport may put into mScheduledTasks while this loop runs; a ConcurrentHashMap
        // iterator does not throw on that.
        for (Map.Entry<String, ReportRunner> entry : mScheduledTasks.entrySet()) {
            if (schedule.getId().equals(entry.getValue().mScheduleId)) {
                unscheduleReport(entry.getValue());
                // The report is reloaded so the current stored state, including its disabled flag
                // and schedule id, decides whether it is scheduled again.
                ScheduledReport schedRpt = getScheduledReport(entry.getKey());
                if (schedRpt != null) {
                    scheduleReport(schedRpt);
                }
            }
        }
    }

    /**
     * Unschedules all scheduled reports that are hooked to a paritcular NamedSchedule.
     * 
     * @param schedule
     *            A NamedSchedule to unschedule reports for. Called when a notification is received from
     *            {@link ScheduleService}
     */
    private void unscheduleReports(com.raldaro.nitro.service.schedule.service.NamedSchedule schedule) {
        for (Map.Entry<String, ReportRunner> entry : mScheduledTasks.entrySet()) {
            // Matching runners are unscheduled but stay in the map, holding the id of the deleted
            // schedule.
            if (schedule.getId().equals(entry.getValue().mScheduleId)) {
                unscheduleReport(entry.getValue());
            }
        }
    }

    /**
     * Returns a collection of all the report definitions from all of the handlers.
     * 
     * @return A collection of report definitions.
     */
    public Collection<ReportDefinition> listAvailableReports() {
        Collection<ReportDefinition> reportDefinitions = new ArrayList<ReportDefinition>();
        // The result is the concatenation of every handler's list, in map iteration order; an
        // empty list is returned when no handler is registered.
        for (ReportHandler handler : mHandlers.values()) {
            reportDefinitions.addAll(handler.listAvailableReports());
        }
        return reportDefinitions;
    }

    /**
     * Creates a new ScheduledReport using a ReportContext.
     * 
     * @param reportCtx
     *            A report context.
     * @return A ScheduledReport, edits will not be applied unless saveScheduledReport is called.
     */
    public ScheduledReport createScheduledReport(ReportContext reportCtx) {
        // The cast means the context must come from createReportContext; any other ReportContext
        // implementation throws ClassCastException.
        ScheduledReportImpl schedRpt = new ScheduledReportImpl();
        schedRpt.setReportContext((ReportContextImpl)reportCtx);
        return schedRpt;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public ReportContext createReportContext(ReportDefinition definition) {
        ReportContextImpl rc = new ReportContextImpl();
        rc.setReportType(definition.getReportType());
        rc.setReportId(definition.getId());
        try {
            // A failure to find the current user is logged and the context is returned without a
            // user name.
            rc.setUserName(SecUtils.getCurrentUsername());
        }
        catch (Exception e) {
            CAT.log("failedToDetermineUserName", e);
        }
        return rc;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public ScheduledReport editScheduledReport(ScheduledReport report) {
        // The caller's object is replaced by a fresh copy from the database, so unsaved edits on
        // it are dropped; a missing id gives null and the next line throws NullPointerException.
        report = loadScheduledReport(report.getID());
        ((ScheduledReportImpl)report).setManaged(false);
        return report;
    }

    /**
     * Saves a scheduled report.
     * 
     * @param report
     *            The report to save.
     * @return An updated, detached edition of the report.
     */
    public ScheduledReport saveScheduledReport(ScheduledReport report) {
        // A context without a report name takes the scheduled report's name before saving.
        if (!StringUtils.hasText(report.getReportContext().getReportName())) {
            String newName = report.getName();
            report.getReportContext().setReportName(newName);
        }
        return persistScheduledReport(report, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);
    }

    /**
     * Deletes a scheduled report.
     * 
     * @param report
     *            The report to delete.
     */
    public void deleteScheduledReport(ScheduledReport report) {
        persistScheduledReport(report, OperationVersionable.DELETE_CURRENT_FORCE, true);
    }

    /**
     * The internal method for persisting a scheduled report.
     * 
     * @param report
     *            The scheduled report.
     * @param operation
     *            The operation to take on the report.
     * @return A updated and detached report.
     */
    protected ScheduledReport persistScheduledReport(ScheduledReport report, OperationVersionable operation,
                                                     boolean isUserCreated) {
        // New reports get a random UUID as id before the first persist.
        if (report.getID() == null) {
            ((ScheduledReportImpl)report).setId(UUID.randomUUID().toString());
        }
        ScheduledReport persistedReport = (ScheduledReport)HibernateHelper.persist(operation, mSessionFactory,
                                                                                   report, this, isUserCreated,
                                                                                   Service.REPORTING);
        CAT.debug("ScheduledReport " + report.getName() + " (" + report.getID() + ") is persisted: " + operation);
        return persistedReport;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public ScheduledReport getScheduledReport(String id) {
        return loadScheduledReport(id);
    }

    /**
     * Loads a ScheduledReport by its internal id
     * 
     * @param id
     *            The internal id of the scheduled report
     * @return The scheduled report or null if not found.
     */
    private ScheduledReport loadScheduledReport(String id) {
        // The currentVersion filter limits the lookup to the current version of each scheduled
        // report.
        List<ScheduledReportImpl> reports = runQuery("from ScheduledReportImpl where mId = :id",
                                                     Collections.singletonMap("id", id),
                                                     "currentVersion");
        if (reports.size() > 0) {
            processLoadedReport(reports.get(0));
            return reports.get(0);
        }
        return null;
    }

    private void processLoadedReport(ScheduledReportImpl report) {
        // A loaded report is marked managed; sendNotification uses this flag to tell stored copies
        // from objects edited by callers.
        report.setManaged(true);
    }

    /**
     * Returns all scheduled reports.
     * 
     * @return A collection of scheduled reports.
     */
    public Collection<? extends ScheduledReport> getAllScheduledReports() {
        return loadAllScheduledReports();
    }

    private Collection<ScheduledReportImpl> loadAllScheduledReports() {
        List<ScheduledReportImpl> reports = runQuery("from ScheduledReportImpl", null,
                                                     "currentVersion");
        for (ScheduledReportImpl report : reports) {
            processLoadedReport(report);
        }
        return reports;
    }

    /**
     * Runs an HQL query in its own session, optionally with a named filter enabled.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> runQuery(String hql, Map<String, ?> parameters, String filter) {
        // Each query opens and closes its own session, so the returned entities are detached and
        // lazy associations cannot be loaded later.
        Session session = mSessionFactory.openSession();
        try {
            if (filter != null) {
                session.enableFilter(filter);
            }
            Query query = session.createQuery(hql);
            if (parameters != null) {
                for (Map.Entry<String, ?> entry : parameters.entrySet()) {
                    query.setParameter(entry.getKey(), entry.getValue());
                }
            }
            return (List<T>)query.list();
        }
        finally {
            session.close();
        }
    }

    /**
     * Runs a scheduled report immediately.
     * 
     * @param id
     *            The internal id of the scheduled report.
     * @param effectiveTime
     *            The effective time of the report, usually the scheduled time or the current time.
     */
    protected void runReport(String id, long effectiveTime) {

        ScheduledReport schedRpt = getScheduledReport(id);
        if (schedRpt == null) {
            CAT.log("scheduledReportNotFound", new Object[] {id});
            return;
        }
        if (Debug.DEBUG) {
            CAT.debug("Running report " + schedRpt);
        }

        // The output is generated before the definition check below, so a report whose definition
        // is gone still stores one failure output before being disabled.
        ReportOutput output = internalGenerateReport(schedRpt.getReportContext(), effectiveTime, schedRpt.getID());

        // Old outputs are trimmed only when this run produced an output.
        if (output != null) {
            cleanUp(schedRpt);
        }
        // check if the report is valid
        ReportContext reportCtx = schedRpt.getReportContext();
        ReportDefinition defn = getReportDefinition(reportCtx.getReportType(), reportCtx.getReportId());
        if (defn == null) {
            CAT.logOnce("definitionNotFound", new Object[] {reportCtx.getReportType(), reportCtx.getReportId()});

            // disable the report
            schedRpt = editScheduledReport(schedRpt);
            schedRpt.setDisabled(true);

            // apply the disable flag to the report
            saveScheduledReport(schedRpt);
        }
        return;
    }

    /**
     * Runs a Report and persists the result.
     * 
     * @param rc
     *            The report context, specifying the report to run.
     * @param effectiveTime
     *            The effective time, usually now or the scheduled run time.
     * @param scheduleReportId
     *            The scheduled report ID.
     * @return The report output, or null if it could not be generated.
     */
    private ReportOutput internalGenerateReport(ReportContext rc, long effectiveTime, String scheduleReportId) {
        ReportOutput output = null;
        try {
            // The stream is produced first; the definition lookup below decides only whether an
            // error message is stored with it.
            ReportStream result = internalExecuteReport(rc);
            String errorMsg = null;
            // The handlers may return null if the reports fails
            // If the definition is not found, then we should log a failure output
            ReportDefinition defn = getReportDefinition(rc.getReportType(), rc.getReportId());
            if (defn == null) {
                // The report Id was not matched,
                // Failure reported and output report will be generated

                CAT.logOnce("definitionNotFound", new Object[] {rc.getReportType(), rc.getReportId()});
                // With no definition, internalExecuteReport returned null, so this output holds
                // zero bytes and this message.
                errorMsg = "Report template not found.";
            }

            output = persistReport(rc, effectiveTime, result, errorMsg, scheduleReportId);
            // Listeners are told about every stored output, failed ones included.
            sendNotification(new ReportResultNotification("Report Generated", output));
        }
        catch (Exception e) {
            CAT.log("errorRunningReport", new Object[] {rc.getReportId(), rc.getReportType()}, e);
        }

        return output;
    }

    /**
     * Generates a report. The report is persisted and returned as a report output.
     * 
     * @param rc
     *            A report context.
     * @return The report output.
     */
    public ReportOutput generateReport(ReportContext rc, String scheduleReportId) {
        if (null == scheduleReportId) {
            // A null id is stored as an empty string so the output row still has a scheduled
            // report id.
            scheduleReportId = "";
        }
        return internalGenerateReport(rc, System.currentTimeMillis(), scheduleReportId);
    }

    /**
     * {@inheritDoc}
     */
    public ReportStream executeReport(ReportContext rc) {
        ReportStream result = null;
        try {
            result = internalExecuteReport(rc);
        }
        catch (Exception e) {
            CAT.log("errorRunningReport", new Object[] {rc.getReportId(), rc.getReportType()}, e);
        }

        return result;
    }

    /**
     * Executes a report. Returns it as a stream. The Stream should be read before closed.
     * 
     * @param reportCtx
     *            The report context.
     * @return The stream to the report output.
     * @throws Exception
     *             If something bad happens after.
     */
    private ReportStream internalExecuteReport(ReportContext reportCtx) throws Exception {
        // check if the definition is still present

        ReportDefinition defn = getReportDefinition(reportCtx.getReportType(), reportCtx.getReportId());
        if (defn == null) {
            CAT.logOnce("definitionNotFound", new Object[] {reportCtx.getReportType(), reportCtx.getReportId()});
            return null;
        }

        // get the handler
        ReportHandler handler = mHandlers.get(reportCtx.getReportType());
        if (handler == null) {
            // a report definition was found, so the handler should be there
            CAT.logOnce("handlerNotFound", new Object[] {reportCtx.getReportType(), reportCtx.getReportId()});
            return null;
        }
        // call the handler to execute
        ReportStream result = handler.executeReport(defn, reportCtx);
        // unknown length: buffer the data so its size is known
        if (result != null && result.getLength() == -1) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            IOUtils.copy(result.getData(), baos);
            byte[] data = baos.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            result = new ReportStreamImpl(data.length, bais);
        }
        return result;
    }

    private String getErrorMessage(Exception e) {
        ByteArrayOutputStream errMsg = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(errMsg);
        // The full stack trace, not just the message, becomes the stored error text.
        e.printStackTrace(pw);
        pw.flush();
        pw.close();
        return errMsg.toString();
    }

    private ReportOutput persistReport(ReportContext reportCtx, long dateRun, ReportStream data, String errMsg,
                                       String scheduledReportId) {
        ReportOutputImpl output = new ReportOutputImpl();
        output.setScheduledReportId(scheduledReportId);

        output.setDateRun(new Timestamp(dateRun));
        // A null stream is stored with size 0 and no data.
        output.setSize(data != null ? data.getLength() : 0);
        output.setId(UUID.randomUUID().toString());
        output.setReportContext(reportCtx);
        output.setErrorMessage(errMsg);

        if (data != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bytesData = null;
            try {
                IOUtils.copy(data.getData(), baos);
                bytesData = baos.toByteArray();
                output.setData(bytesData);
            }
            catch (IOException e) {
                CAT.log("errorRunningReport", new Object[] {reportCtx.getReportId(), reportCtx.getReportType()}, e);
                output.setErrorMessage(getErrorMessage(e));
            }
        }

        // The save runs without an explicit transaction; the flush sends the insert before the
        // session closes.
        Session session = mSessionFactory.openSession();
        try {
            session.save(output);
            session.flush();
        }
        finally {
            session.close();
        }
        return output;
    }

    private ReportOutput persistReport1(ReportContext reportCtx, long dateRun, ReportStream data, String errMsg,
                                        String scheduledReportId) {
        ReportOutputImpl output = new ReportOutputImpl();
        output.setScheduledReportId(scheduledReportId);

        // set the report output
        output.setDateRun(new Timestamp(dateRun));
        output.setSize(data != null ? data.getLength() : 0);
        output.setId(UUID.randomUUID().toString());
        output.setReportContext(reportCtx);

        try {

            // The JDBC path is used here, which streams the data instead of loading it into
            // memory.
            persistReport(output.getId(), scheduledReportId, output.getDateRun(), data, errMsg);
        }
        catch (Exception e) {
            CAT.log("errorRunningReport", new Object[] {reportCtx.getReportId(), reportCtx.getReportType()}, e);
            // A failed insert is retried once as a failure row only if no error was being
            // recorded; if errMsg was already set, the output is returned even though nothing was
            // stored.
            if (errMsg == null) {
                // we have not already tried to persist a failure, try to do so now
                errMsg = getErrorMessage(e);
                try {
                    output.setSize(0);
                    output.setErrorMessage(errMsg);
                    persistReport(output.getId(), scheduledReportId, output.getDateRun(), null, errMsg);
                }
                catch (Exception e1) {
                    CAT.log("errorRunningReport", new Object[] {reportCtx.getReportId(), reportCtx.getReportType()},
                            e1);
                    return null;
                }
            }
        }

        return output;
    }

    /**
     * Inserts a report output row directly through JDBC.
     * 
     * @param id
     * @param schedRptId
     * @param dateRun
     * @param data
     * @param errMsg
     * @throws SQLException
     */
    private void persistReport(String id, String schedRptId, Timestamp dateRun, ReportStream data, String errMsg)
            throws SQLException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = JDBCHelper.getConnection(mDataSource);

            String insertSql = "INSERT INTO "
                               + TABLE_REPORT_OUTPUT
                               + " ( \t\t"
                               + " \tro_id, \t\t"
                               + " \tro_report_schedule_id, \t\t"
                               + " \tro_date_run, \t\t"
                               + " \tro_error_message, \t\t"
                               + " \tro_size, \t\t" + " \tro_data ) VALUES (?, ?, ?, ?, ?, ?)";
            pstmt = conn.prepareStatement(insertSql);

            // The bind order must match the column order in the insert statement above.
            int col = 1;
            pstmt.setString(col++, id);
            pstmt.setString(col++, schedRptId);
            pstmt.setTimestamp(col++, dateRun);
            if (errMsg != null) {
                pstmt.setString(col++, errMsg);
            }
            else {
                // A NULL error message is bound with the column type found at startup, which some
                // drivers require.
                pstmt.setNull(col++, mColTypeErrMsg);
            }

            if (data != null) {
                pstmt.setInt(col++, data.getLength());
                // The data stream is passed to the driver with its known length, so it must not
                // have been read before this point.
                pstmt.setBinaryStream(col++, data.getData(), data.getLength());
            }
            else {
                pstmt.setInt(col++, 0);
                pstmt.setNull(col++, Types.BLOB);
            }

            pstmt.executeUpdate();
        }
        catch (SQLException sqle) {
            JDBCHelper.rollback(conn);
            throw sqle;
        }
        finally {
            JDBCHelper.cleanUp(pstmt);
            JDBCHelper.cleanUp(conn);
        }

    }

    /**
     * {@inheritDoc}
     */
    public ReportDefinition getReportDefinition(String type, String id) {
        ReportDefinition definition = null;
        // A report type with no registered handler throws NullPointerException here, not null.
        for (ReportDefinition def : mHandlers.get(type).listAvailableReports()) {
            if (def.getId().equals(id)) {
                definition = def;
                break;
            }
        }
        return definition;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public ReportDefinition getReportDefinition(ReportContext reportCtx) {
        return getReportDefinition(reportCtx.getReportType(), reportCtx.getReportId());
    }

    /**
     * Deletes the oldest outputs of the report beyond the number of results it retains.
     * 
     * @param report
     */
    private void cleanUp(ScheduledReport report) {
        // check if we should bother cleaning up
        if (report.getNumResultsRetained() < 0) {
            return;
        }

        // cleanup
        Transaction tx = null;
        Session session = mSessionFactory.openSession();
        try {
            tx = session.beginTransaction();
            List<?> datesRun = session.createQuery("select mDateRun " + "  from ReportOutputImpl "
                                                  + "where mScheduledReportId = :schedRptId").setString("schedRptId",
                                                                                                        report.getID())
                    .list();
            // For example, with 7 outputs and a retention of 5, the two oldest run dates are
            // deleted.
            if (datesRun.size() > report.getNumResultsRetained()) {
                Collections.sort((List<Comparable>)datesRun);
                List<?> resultsToDelete = datesRun.subList(0, datesRun.size() - report.getNumResultsRetained());
                // Deletion is by run date within this scheduled report, so outputs sharing one of
                // those dates are all removed together.
                session.createQuery("delete ReportOutputImpl where mDateRun in (:dates) "
                                    + "   and mScheduledReportId = :schedRptId").setParameterList("dates",
                                                                                                resultsToDelete)
                        .setString("schedRptId", report.getID()).executeUpdate();
            }
            tx.commit();
            tx = null;
        }
        finally {
            if (tx != null) {
                tx.rollback();
            }
            session.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void deleteReportResults(String scheduledReportId) {
        Transaction tx = null;
        Session session = mSessionFactory.openSession();
        try {
            tx = session.beginTransaction();
            session.createQuery("delete ReportOutputImpl where mScheduledReportId = :id").setString("id",
                                                                                                    scheduledReportId)
                    .executeUpdate();
            tx.commit();
            tx = null;
        }
        finally {
            if (tx != null) {
                tx.rollback();
            }
            session.close();
        }
    }

    private void deleteResults(ScheduledReport report) {
        deleteReportResults(report.getID());
    }

    /**
     * 
     * {@inheritDoc}
     */
    public List<ReportOutput> getReportResults(ScheduledReport report) {
        List<ReportOutputImpl> reportResults = runQuery("select new ReportOutputImpl(o.mId, o.mDateRun, "
                                                        + "\to.mErrorMessage, o.mReportContext, o.mScheduledReportId, o.mSize ) "
                                                        + "\tfrom ReportOutputImpl o  where o.mScheduledReportId = :schedRptId",
                                                        Collections.singletonMap("schedRptId", report.getID()), null);

        return marshalReportOutput(reportResults);
    }

    /**
     * 
     * {@inheritDoc}
     */
    public List<ReportOutput> retrieveAllReportResults() {
        List<ReportOutputImpl> reportResults = runQuery("select new ReportOutputImpl(o.mId, o.mDateRun, "
                                                        + "\to.mErrorMessage, o.mReportContext, o.mScheduledReportId, o.mSize ) "
                                                        + "\tfrom ReportOutputImpl o where o.mReportContext.mReportType like '_%'",
                                                        null, null);
        return marshalReportOutput(reportResults);
    }

    /**
     * Sorts the outputs by run date.
     * 
     * @param reportResults
     * @return the sorted outputs as a ReportOutput list
     */
    @SuppressWarnings("unchecked")
    private List<ReportOutput> marshalReportOutput(List<? extends ReportOutput> reportResults) {
        // Mimic the order by clause
        Collections.sort(reportResults, new Comparator<ReportOutput>() {

            public int compare(ReportOutput o1, ReportOutput o2) {
                return o1.getDateRun().compareTo(o2.getDateRun());
            }
        });

        // Marshall it into a ReportOutput list
        return ((List<ReportOutput>)reportResults);
    }

    /**
     * 
     * {@inheritDoc}
     */
    public InputStream getReportData(ScheduledReport report, Timestamp dateRun) {
        Map<String, Object> params = new HashMap<String, Object>(4);
        params.put("schedRptId", report.getID());
        params.put("dateRun", dateRun);
        List<byte[]> outputs = runQuery("select mData from ReportOutputImpl "
                                        + "where mScheduledReportId = :schedRptId and mDateRun = :dateRun", params,
                                        null);

        if (!outputs.isEmpty()) {
            byte[] data = outputs.get(0);
            // A matching row with no stored data gives null, the same as no matching row.
            return data == null ? null : new ByteArrayInputStream(data);
        }

        return null;
    }

    /**
     * Returns the stored data of a report output, or null if none is found.
     */
    public byte[] getReportData(String id) {
        List<byte[]> outputs = runQuery("select mData from ReportOutputImpl where mId = :id ",
                                        Collections.singletonMap("id", id), null);
        if (!outputs.isEmpty()) {
            return outputs.get(0);
        }

        return null;
    }

    /**
     * 
     * {@inheritDoc}
     */
    public void deleteReportResults(final List<String> ids) {
        Transaction tx = null;
        Session session = mSessionFactory.openSession();
        try {
            tx = session.beginTransaction();
            session.createQuery("delete ReportOutputImpl where mId in (:ids)").setParameterList("ids", ids)
                    .executeUpdate();
            tx.commit();
            tx = null;

            // The notification is sent only after the commit succeeds.
            sendNotification(new ReportResultNotification("Report Output Deleted", ids));
        }
        finally {
            if (tx != null) {
                tx.rollback();
            }
            session.close();
        }
    }

    /**
     * 
     * {@inheritDoc}
     */
    public Collection<ScheduledReport> getScheduledReports(ReportDefinition defn) {
        Map<String, String> parameters = new HashMap<String, String>(4);
        parameters.put("reportType", defn.getReportType());
        parameters.put("reportId", defn.getId());
        List<ScheduledReport> reports = runQuery(" from ScheduledReportImpl where mReportType = :reportType "
                                                 + "  and mReportId = :reportId", parameters, null);

        for (ScheduledReport report : reports) {
            processLoadedReport((ScheduledReportImpl)report);
        }
        // The loaded reports are marked managed and returned to the caller.
        return reports;
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void sendNotification(Notification notify) {
        Notification notification;
        // A wrapped notification is inspected through its inner notification, but the original
        // wrapper is what gets rebroadcast.
        if (notify instanceof LocalWrapperNotification) {
            notification = ((LocalWrapperNotification)notify).getWrapNotification();
        }
        else {
            // Not a wrapped notification so just rebroadcast.
            notification = notify;
        }

        // if not dealing with a scheduled report, just rebroadcast
        if (!(notification.getUserData() instanceof ScheduledReportImpl)) {
            super.sendNotification(notify);
            return;
        }

        ScheduledReportImpl schedRpt = (ScheduledReportImpl)notification.getUserData();
        if (!schedRpt.isManaged()) {
            // not a managed scheduled report, possibly edited by the user
            // if the versions are the same, replace it with the managed copy
            ScheduledReportImpl cleanObj = (ScheduledReportImpl)loadScheduledReport(schedRpt.getId());
            String versionId = schedRpt.getVersionID();
            String cleanVersionId = cleanObj.getVersionID();
            if (versionId.equals(cleanVersionId)) {
                notification.setUserData(cleanObj);
            }
        }

        // Update the local schedule if it is a configuration change
        if (notification instanceof ConfigChangeNotification) {
            // The caller's object is used here even when the payload was swapped, so rescheduling
            // follows what was just saved.
            handleChangeNotification(notification.getType(), schedRpt);
        }

        // broadcast
        super.sendNotification(notify);
    }

    private void handleChangeNotification(String type, ScheduledReport schedRpt) {
        unscheduleReport(schedRpt.getID());

        // reschedule the report if it is still valid
        if (!"config.object.deleted".equals(type)
            && mHandlers.containsKey(schedRpt.getReportContext().getReportType())) {
            scheduleReport(schedRpt);
        }
    }

    /**
     * {@inheritDoc}
     */
    public EntityInfo getByID(String id) throws ServiceLayerException {
        return getScheduledReport(id);
    }

    /**
     * This class is the helper class for firing scheduled reports
     */
    private class ReportRunner implements Schedulable {

        protected final String mName;

        protected final String mScheduledReportId;

        protected final String mScheduleId;

        protected long mLastRun;

        /**
         * @param name
         * @param reportId
         * @param scheduleId
         */
        public ReportRunner(String name, String reportId, String scheduleId) {
            mName = name;
            mScheduledReportId = reportId;
            mScheduleId = scheduleId;
        }

        /**
         * {@inheritDoc}
         */
        public void execute(long scheduleTime) {
            runReport(mScheduledReportId, scheduleTime);
            // The time is recorded only after runReport returns; diagnosticSnapshot reports 0 as
            // not run.
            mLastRun = scheduleTime;
        }

        public String toString() {
            return "ScheduledReport: " + mScheduledReportId + ", NamedSchedule: " + mScheduleId;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void deployObject(Object object, String cartridgeName, String cartridgeVersion, String username)
                                                                                            throws DeploymentSupportException {
        persistScheduledReport((ScheduledReport)object, OperationVersionable.SAVE_MAKE_CURRENT, false);

    }

    /**
     * {@inheritDoc}
     */
    public void undeployObject(Object object, String cartridgeName, String cartridgeVersion, String username,
                               boolean isForUpgrade) throws DeploymentSupportException {
        HibernateHelper.persist(OperationVersionable.DELETE_CURRENT, mSessionFactory, object, this, false,
                                Service.REPORTING);
    }

    /**
     * {@inheritDoc}
     */
    public void undeployObjectClean(Object object, String cartridgeName, String cartridgeVersion, String username)
                                                                                                  throws DeploymentSupportException {
        HibernateHelper.persist(OperationVersionable.DELETE_CURRENT_FORCE, mSessionFactory, object, this, false,
                                Service.REPORTING);
    }

    /**
     * {@inheritDoc}
     */
    public void importObject(Object object, String username) throws DeploymentSupportException {
        persistScheduledReport((ScheduledReport)object, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, true);

    }

    /**
     * {@inheritDoc}
     */
    public void forceDeployObject(Object object, String cartridgeName, String cartridgeVersion, String username)
                                                                                                 throws DeploymentSupportException {
        persistScheduledReport((ScheduledReport)object, OperationVersionable.SAVE_FORCE_MAKE_CURRENT, false);

    }

    @Override
    public void diagnosticSnapshot(PrintStream os) {
        os.print("Scheduled Tasks Last Run:\n");
        for (Map.Entry<String, ReportRunner> entry : mScheduledTasks.entrySet()) {
            ReportRunner runner = entry.getValue();
            os.print(runner.mName + " (");
            os.print(runner.mScheduledReportId + ") - ");
            // mLastRun is written by the scheduler thread without synchronization, so this read
            // may lag the latest run.
            if (runner.mLastRun > 0)
                os.print(new Timestamp(runner.mLastRun));
            else
                os.print("not run");
            os.print("\n");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void deleteGeneratedReports(List<DataObject> reports) {

        List<String> ids = new ArrayList<String>();
        for (DataObject report : reports) {
            String id = getReportOutputId(report);
            if (id != null) {
                ids.add(id);
            }
        }
        deleteReportResults(ids);
    }

    /**
     * Returns the ReportOutput (generated report) ID for the passed in DataObject, or null if we cannot determine
     * one.
     * 
     * @param report
     *            We will attempt to retrieve the report output ID from this DataObject.
     * @return the ReportOutput instance ID, or null if not found.
     */
    private String getReportOutputId(DataObject report) {
        if (report.getType().getName().equals("Report")) {
            String uniqueId = report.getUniqueId();
            // The output id is whatever follows the "/reports/" prefix; an id equal to the bare
            // prefix is skipped.
            if (uniqueId.startsWith("/reports/") && uniqueId.length() > "/reports/".length()) {
                return uniqueId.substring("/reports/".length());
            }
        }
        return null;
    }

    /**
     * Set the sessionFactory. Called by an injector.
     * 
     * @param sessionFactory
     *            for the database.
     */
    public void setSessionFactory(SessionFactory sessionFactory) {
        mSessionFactory = sessionFactory;
    }

    /**
     * Set the scheduler. Called by an injector.
     * 
     * @param scheduler
     *            to schedule with.
     */
    public void setScheduler(QuartzSchedulerServiceMBean scheduler) {
        mScheduler = scheduler;
    }

    /**
     * Set the schedule service. Called by an injector.
     * 
     * @param scheduleService
     *            to schedule with.
     */
    public void setScheduleService(ScheduleService scheduleService) {
        mScheduleService = scheduleService;
    }

    /**
     * Set the data source. Called by an injector.
     * 
     * @param dataSource
     *            to the database for report printouts.
     */
    public void setDataSource(DataSource dataSource) {
        mDataSource = dataSource;
    }

}
