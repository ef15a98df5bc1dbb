package com.raldaro.nitro.service.persistence.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.data.DataService;
import com.raldaro.nitro.service.persistence.PersistenceServiceMBean;
import com.raldaro.nitro.service.persistence.obs.handler.MetricHandler;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;
import com.raldaro.nitro.startup.StandAloneServerTest;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * Stores a metric value of a host, rolls the data up (the persistence service notifies "Rollup
 * Complete") and reads the sizes that the data management service then computes for the host.
 */
public class DataManagementServiceTest {

    @Test
    public void sizesAreComputedAfterARollup() throws Exception {
        MBeanServer server = StandAloneServerTest.startServer();
        TopologyServiceMBean topology = (TopologyServiceMBean) bean(server, "TopologyService");
        while (!topology.isTopologyLoaded()) {
            Thread.sleep(100);
        }
        topology.addObservationProperty(topology.getType("Host"), "cpuUtilization", "Metric", null);
        TopologyObject host = topology.createObject(topology.getType("Host"));
        host.set("name", "host19b.example.org");
        host = topology.endUpdate(host);

        DataService data = (DataService) bean(server, "DataService");
        data.publish(data.getCanonicalFactory().createNode(host, "cpuUtilization", 42.5, 15000L));
        ((UtilityThreadPoolServiceMBean) bean(server, "UtilityThreadPoolService")).waitForAllTasksToComplete();
        ((MetricHandler) bean(server, "MetricHandler")).flushBatchAndWait();

        ((PersistenceServiceMBean) bean(server, "PersistenceService")).processRetentionPolicies(System.currentTimeMillis());
        DataManagementService management = (DataManagementService) bean(server, "DataManagementService");
        // The sizes are computed by a scheduled job; a read that meets its table lock is retried.
        DataObject size = null;
        for (int i = 0; i < 300 && (size == null || size.get("topologyRows") == null); i++) {
            Thread.sleep(100);
            try {
                size = management.getTopologyObjectSize(host);
            } catch (RuntimeException lockedOut) {
                size = null;
            }
        }

        assertTrue(size.getInt("topologyRows") > 0);
        assertTrue(size.getLong("memorySize") > 0);
        assertEquals(1, size.getInt("observationRows"));
        DataObject generation = (DataObject) size.getList("generations").get(0);
        DataObject rows = (DataObject) generation.get("numberOfRows");
        assertEquals(1.0, rows.getDataObject("latest").getDouble("average"), 0.0);
    }

    private static Object bean(MBeanServer server, String name) throws Exception {
        return JmxHelper.getMBeanImpl(server, new ObjectName("nitro:service=" + name));
    }
}
