package com.raldaro.nitro.startup;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldaro.common.log.LogMessage;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.data.DataService;
import com.raldaro.nitro.service.log.LogMonitorMBean;
import com.raldaro.nitro.service.monitor.AbstractMonitor;
import com.raldaro.nitro.service.persistence.DatabaseMonitor;
import com.raldaro.nitro.service.persistence.OracleDbMonitor;
import com.raldaro.nitro.service.persistence.SqlsvrDbMonitor;
import com.raldaro.nitro.service.scheduler.QuartzSchedulerServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;
import com.raldaro.nitro.service.spring.SpringBootstrapLocator;
import com.raldaro.nitro.service.topology.TopologyService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The server's scheduled work: the monitors and the data service health check are scheduled into
 * Quartz at start, a monitor's data reaches the topology through the server's own transformation,
 * and a scheduled job that fails reaches the server log.
 */
public class ScheduledServicesTest {

    private static ApplicationContext sServices;

    @BeforeClass
    public static void startServer() throws Exception {
        StandAloneServerTest.startServer();
        sServices = (ApplicationContext) SpringBootstrapLocator.getContext().getBean("servicesContext");
    }

    @AfterClass
    public static void stopServer() {
        ((ConfigurableApplicationContext) SpringBootstrapLocator.getContext()).close();
    }

    @Test
    public void monitorsAndTheDataServiceHealthCheckAreScheduled() throws Exception {
        Scheduler quartz = (Scheduler) sServices.getBean("quartzScheduler");
        Set<Object> scheduled = new HashSet<Object>();
        for (String group : quartz.getJobGroupNames()) {
            for (String job : quartz.getJobNames(group)) {
                scheduled.add(quartz.getJobDetail(job, group).getJobDataMap().get("scheduled"));
            }
        }
        List<Object> expected = new ArrayList<Object>(sServices.getBeansOfType(AbstractMonitor.class).values());
        expected.addAll(sServices.getBeansOfType(DataService.class).values());
        assertTrue(expected.size() > 10);
        for (Object service : expected) {
            // These monitor only their own database type; the test server runs Derby.
            if (!(service instanceof DatabaseMonitor || service instanceof OracleDbMonitor
                  || service instanceof SqlsvrDbMonitor)) {
                assertTrue(service + " is scheduled", scheduled.contains(service));
            }
        }
    }

    @Test
    public void aMonitorsDataReachesTheTopology() throws Exception {
        ((AbstractMonitor) sServices.getBean("jvmMonitorMBean")).execute(System.currentTimeMillis());

        TopologyService topology = (TopologyService) sServices.getBean("topologyServiceMBean");
        DataService data = (DataService) sServices.getBean("dataServiceMBean");
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            for (TopologyObject jvm : topology.getObjectsOfType(topology.getType("JVM"))) {
                if (!jvm.getList("garbageCollectors").isEmpty() && data.retrieveLatestValue(jvm, "threadCount") != null) {
                    return;
                }
            }
        }
        fail("The JVM monitor's data is not in the topology");
    }

    @Test
    public void aFailingScheduledJobReachesTheServerLog() throws Exception {
        QuartzSchedulerServiceMBean scheduler =
            (QuartzSchedulerServiceMBean) sServices.getBean("quartzSchedulerServiceMBean");
        scheduler.scheduleOnce("failingTestJob", new Schedulable() {
            public void execute(long time) {
                throw new LinkageError("the test job fails");
            }
        }, System.currentTimeMillis());

        LogMonitorMBean logMonitor = (LogMonitorMBean) sServices.getBean("logMonitorMBean");
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (LogMessage message : logMonitor.retrieveRecentLogMessage()) {
                if (message.getCategory().startsWith("org.quartz.")
                    && message.getMessage().contains("failingTestJob")) {
                    return;
                }
            }
        }
        fail("Quartz's report of the failed job is not in the server log");
    }
}
