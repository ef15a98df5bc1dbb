package com.raldaro.nitro.service.persistence;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.persistence.config.impl.PersistenceConfigServiceMBean;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.startup.StandAloneServerTest;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * The retention policy map that the persistence service builds on every rollup run, when a
 * retention policy names a host that has since been removed from the topology.
 */
public class RetentionPolicyMapTest {

    @Test
    public void policyOfARemovedHostDoesNotStopTheMap() throws Exception {
        MBeanServer server = StandAloneServerTest.startServer();
        TopologyServiceMBean topology = (TopologyServiceMBean) bean(server, "TopologyService");
        while (!topology.isTopologyLoaded()) {
            Thread.sleep(100);
        }
        TopologyObject host = topology.createObject(topology.getType("Host"));
        host.set("name", "host20.example.org");
        host = topology.endUpdate(host);
        PersistenceConfigServiceMBean config = (PersistenceConfigServiceMBean) bean(server, "PersistenceConfigService");
        RetentionPolicy policy = config.createRetentionPolicy();
        policy.setName("host20 retention");
        policy.setTopologyObject(host.getUniqueId());
        policy.setLifecycleID(config.getAllLifecycles().iterator().next().getId());
        config.saveRetentionPolicy(policy);
        topology.deleteObject(host);

        ((PersistenceServiceMBean) bean(server, "PersistenceService")).populateRetentionPolicyMap();
    }

    private static Object bean(MBeanServer server, String name) throws Exception {
        return JmxHelper.getMBeanImpl(server, new ObjectName("nitro:service=" + name));
    }
}
