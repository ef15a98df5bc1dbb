package com.raldaro.nitro.service.persistence;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.Node;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.data.DataService;
import com.raldaro.nitro.service.persistence.config.impl.PersistenceConfigServiceMBean;
import com.raldaro.nitro.service.persistence.obs.handler.MetricHandler;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod;
import com.raldaro.nitro.service.spring.SpringBootstrapLocator;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;
import com.raldaro.nitro.startup.StandAloneServerTest;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Publishes a metric value of a host through the data service (a batch, a Node), reads it back
 * through the data service by a query over a time range, and reads it again after the server's
 * services have been restarted (their context closed and started again).
 */
public class PersistenceServiceTest {

    @Test
    public void publishedMetricIsStoredAndReadBackAfterARestart() throws Exception {
        MBeanServer server = StandAloneServerTest.startServer();
        TopologyServiceMBean topology = topology(server);
        TopologyType hostType = topology.getType("Host");
        topology.addObservationProperty(hostType, "cpuUtilization", "Metric", null);
        TopologyObject host = topology.createObject(topology.getType("Host"));
        host.set("name", "host19.example.org");
        host = topology.endUpdate(host);

        DataService data = data(server);
        Node batch = data.getCanonicalFactory().createNode(host, "cpuUtilization", 42.5, 15000L);
        ObservedValue sent = batch.getObservations().iterator().next().getValue();
        data.publish(batch);
        ((UtilityThreadPoolServiceMBean) JmxHelper.getMBeanImpl(
            server, new ObjectName("nitro:service=UtilityThreadPoolService"))).waitForAllTasksToComplete();
        ((MetricHandler) JmxHelper.getMBeanImpl(server, new ObjectName("nitro:service=MetricHandler")))
            .flushBatchAndWait();

        Timestamp from = new Timestamp(sent.getPeriodEnd() - 60000L);
        Timestamp to = new Timestamp(sent.getPeriodEnd() + 60000L);
        assertStored(data.retrieve(host, "cpuUtilization", from, to), sent);

        ConfigurableApplicationContext services =
            (ConfigurableApplicationContext) SpringBootstrapLocator.getContext().getBean("servicesContext");
        services.close();
        services.refresh();
        host = topology(server).getObject(host.getUniqueId());
        assertStored(data(server).retrieve(host, "cpuUtilization", from, to), sent);
    }

    @Test
    public void dataThatHasReachedNoPeriodYetIsRolledUpAtGranularityZero() {
        LifecyclePeriod hourly = stub(LifecyclePeriod.class, "getAge", 7 * LifecyclePeriod.DAY_LENGTH,
            "getGranularity", 3600000L);
        Lifecycle lifecycle = stub(Lifecycle.class, "getId", "lc", "getPeriods", Collections.singleton(hourly));
        PersistenceService service = new PersistenceService();
        service.setPersistenceConfigService(stub(PersistenceConfigServiceMBean.class, "getAllLifecycles",
            Collections.singletonList(lifecycle)));

        assertEquals(Collections.singletonMap("lc", 0L), service.getLifecycleGranularities(0L, LifecyclePeriod.DAY_LENGTH));
        assertEquals(Collections.singletonMap("lc", 3600000L),
            service.getLifecycleGranularities(0L, 8 * LifecyclePeriod.DAY_LENGTH));
    }

    /** A proxy that gives each named method its value, and null to the rest. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, final Object... answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                int i = java.util.Arrays.asList(answers).indexOf(method.getName());
                return i >= 0 ? answers[i + 1] : null;
            }
        });
    }

    private static void assertStored(List<ObservedValue> values, ObservedValue sent) {
        assertEquals(1, values.size());
        assertEquals(sent.getPeriodEnd(), values.get(0).getPeriodEnd());
        assertEquals(sent.getSampledPeriod(), values.get(0).getSampledPeriod());
        assertEquals(42.5, ((MetricSummary) values.get(0).getValue()).getAvg(), 0.0);
    }

    private static TopologyServiceMBean topology(MBeanServer server) throws Exception {
        TopologyServiceMBean topology = (TopologyServiceMBean) JmxHelper.getMBeanImpl(
            server, new ObjectName("nitro:service=TopologyService"));
        while (!topology.isTopologyLoaded()) {
            Thread.sleep(100);
        }
        return topology;
    }

    private static DataService data(MBeanServer server) throws Exception {
        return (DataService) JmxHelper.getMBeanImpl(server, new ObjectName("nitro:service=DataService"));
    }
}
