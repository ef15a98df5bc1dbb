package com.raldaro.nitro.service.uiquery;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.schedule.ScheduleFactory;
import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.startup.StandAloneServerTest;

import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * Saves a schedule through ScheduleService (waiting until the service runs it) and reads it back
 * through UIQueryService by its UI path (/schedules/id), which ReportQueryHandler answers with a
 * NamedSchedule data object.
 */
public class ReportQueryHandlerTest {

    @Test
    public void scheduleIsFoundByItsUiQueryPath() throws Exception {
        MBeanServer server = StandAloneServerTest.startServer();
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
}
