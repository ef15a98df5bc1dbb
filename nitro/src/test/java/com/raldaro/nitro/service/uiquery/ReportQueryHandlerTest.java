package com.raldaro.nitro.service.uiquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.alarm.AlarmServiceMBean;
import com.raldaro.nitro.service.reporting.ReportingServiceMBean;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.schedule.ScheduleFactory;
import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportContext;
import com.raldaro.nitro.service.sl.interfaces.reporting.ReportDefinition;
import com.raldaro.nitro.service.sl.interfaces.reporting.ScheduledReport;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.service.wcf.WCFPersistenceManagerServiceMBean;
import com.raldaro.nitro.startup.StandAloneServerTest;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the server once, with a WCF module of two reports imported. A saved schedule is read back
 * through UIQueryService by its UI path (/schedules/id), which ReportQueryHandler answers with a
 * NamedSchedule data object; the reports are listed through ReportingService, whose WCF handler
 * signs in to the console as __report__ and reads the reporting servlet's listing; a scheduled report
 * is stored and loaded with its parameters. A cleared alarm is listed by UIQueryService for every
 * time range it falls in, also when an earlier query of the same slice is cached.
 */
public class ReportQueryHandlerTest {

    private static MBeanServer server;

    private static ReportingServiceMBean reporting;

    @BeforeClass
    public static void startServerWithReportModule() throws Exception {
        server = StandAloneServerTest.startServer();
        File module = File.createTempFile("checkreports", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(module))) {
            zip.putNextEntry(new ZipEntry("checkreports/wcf.xml"));
            zip.write(("<module><report-definition id='check:hosts' name='Hosts' group='Check'/>"
                + "<report-definition id='check:alarms' name='Alarms' group='Check'/></module>")
                .getBytes(StandardCharsets.UTF_8));
        }
        ((WCFPersistenceManagerServiceMBean) JmxHelper.getMBeanImpl(server,
            new ObjectName("nitro:service=WCFPersistenceManagerService"))).importModulePackage(module.getPath());
        reporting = (ReportingServiceMBean) JmxHelper.getMBeanImpl(server, new ObjectName("nitro:service=ReportingService"));
    }

    @Test
    public void scheduleIsFoundByItsUiQueryPath() throws Exception {
        ScheduleServiceMBean schedules = (ScheduleServiceMBean) JmxHelper.getMBeanImpl(
            server, new ObjectName("nitro:service=ScheduleService"));
        NamedSchedule saved = schedules.createAndSaveSchedule("Weekdays", "Working hours",
            ScheduleFactory.getInstance().createSimpleRecurrenceSchedule(0L, 3600000L, 86400000L), 30000L);

        UIQueryServiceMBean uiQuery = (UIQueryServiceMBean) JmxHelper.getMBeanImpl(
            server, new ObjectName("nitro:service=UIQueryService"));
        List<DataObject> found = uiQuery.processQuery(null, null, 0, "/schedules/" + saved.getId(), null,
            "foglight-5", "foglight-5");
        assertEquals(1, found.size());
        DataObject schedule = found.get(0);
        assertEquals("NamedSchedule", schedule.getType().getName());
        assertEquals(saved.getId(), schedule.get("id"));
        assertEquals("Weekdays", schedule.get("name"));
        assertEquals("Working hours", schedule.get("description"));
    }

    @Test
    public void clearedAlarmIsListedByALaterQueryReachingFurtherBack() throws Exception {
        TopologyServiceMBean topology = (TopologyServiceMBean) JmxHelper.getMBeanImpl(
            server, new ObjectName("nitro:service=TopologyService"));
        while (!topology.isTopologyLoaded()) {
            Thread.sleep(100);
        }
        TopologyObject host = topology.createObject(topology.getType("Host"));
        host.set("name", "host19.example.org");
        host = topology.endUpdate(host);
        AlarmServiceMBean alarms = (AlarmServiceMBean) JmxHelper.getMBeanImpl(
            server, new ObjectName("nitro:service=AlarmService"));
        String id = alarms.reportAlarm("check", Severity.SEVERITY_WARNING, host.getUniqueId(), "Disk full");
        SecUtils.acquireSecurityContext("foglight", "nitro4admin");
        try {
            alarms.clearAlarm(id);
        } finally {
            SecUtils.releaseSecurityContext();
        }
        long cleared = alarms.getAlarm(id).getClearedTime().getTime();

        // Two queries of the same length that end in the same one-minute slice of the alarm cache:
        // the first starts just after the clearing, the second, ending 40 s earlier, before it.
        UIQueryServiceMBean uiQuery = (UIQueryServiceMBean) JmxHelper.getMBeanImpl(
            server, new ObjectName("nitro:service=UIQueryService"));
        long end = (cleared / 60000 + 1) * 60000 + 50000;
        assertFalse(alarmIds(uiQuery.getAlarms(null, new SpecificTimeRange(
            new Date(cleared + 1), new Date(end), -1, 1000))).contains(id));
        assertTrue(alarmIds(uiQuery.getAlarms(null, new SpecificTimeRange(
            new Date(cleared + 1 - 40000), new Date(end - 40000), -1, 1000))).contains(id));
    }

    private static List<Object> alarmIds(List<DataObject> alarms) {
        List<Object> ids = new ArrayList<Object>();
        for (DataObject alarm : alarms) {
            ids.add(alarm.get("alarmId"));
        }
        return ids;
    }

    @Test
    public void reportsOfTheImportedModuleAreListed() {
        TreeSet<String> listed = new TreeSet<String>();
        for (ReportDefinition definition : reporting.listAvailableReports()) {
            listed.add(definition.getReportType() + " " + definition.getId() + " " + definition.getName());
        }
        assertEquals("[WCF check:alarms Alarms, WCF check:hosts Hosts]", listed.toString());
    }

    @Test
    public void scheduledReportIsStoredAndLoadedWithItsParameters() {
        ReportContext context = reporting.createReportContext(reporting.getReportDefinition("WCF", "check:hosts"));
        context.setParameter("timeRange", "last 4 hours");
        context.setParameter("hosts", "alpha, \"beta\" & <gamma>");
        ScheduledReport report = reporting.createScheduledReport(context);
        report.setName("Hosts daily");
        report.setScheduleId("no such schedule");
        String id = reporting.saveScheduledReport(report).getID();

        ScheduledReport loaded = reporting.getScheduledReport(id);
        assertEquals("Hosts daily", loaded.getName());
        assertEquals("check:hosts", loaded.getReportContext().getReportId());
        Map<String, Object> expected = new TreeMap<String, Object>();
        expected.put("timeRange", "last 4 hours");
        expected.put("hosts", "alpha, \"beta\" & <gamma>");
        assertEquals(expected, new TreeMap<String, Object>(loaded.getReportContext().getParameters()));
    }
}
