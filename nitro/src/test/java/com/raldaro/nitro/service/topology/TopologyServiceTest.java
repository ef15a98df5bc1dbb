package com.raldaro.nitro.service.topology;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.startup.StandAloneServerTest;

import java.util.Set;

import javax.management.ObjectName;

import org.junit.Test;

/**
 * Creates a host through TopologyService as the server starts it (core types from the shipped
 * types file, tables from the Derby scripts) and finds it by its type.
 */
public class TopologyServiceTest {

    @Test
    public void hostCreatedThroughTheServiceIsFoundByItsType() throws Exception {
        TopologyServiceMBean topology = (TopologyServiceMBean) JmxHelper.getMBeanImpl(
            StandAloneServerTest.startServer(), new ObjectName("nitro:service=TopologyService"));
        while (!topology.isTopologyLoaded()) {
            Thread.sleep(100);
        }
        TopologyType hostType = topology.getType("Host");
        TopologyObject host = topology.createObject(hostType);
        host.set("name", "host17.example.org");
        String uniqueId = topology.endUpdate(host).getUniqueId();

        Set<TopologyObject> hosts = topology.getObjectsOfType(hostType);
        assertEquals(1, hosts.size());
        TopologyObject found = hosts.iterator().next();
        assertEquals(uniqueId, found.getUniqueId());
        assertEquals("host17.example.org", found.get("name"));
        assertEquals(1, found.getVersion());
    }
}
