package com.raldaro.nitro.service.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.spring.SpringBootstrapLocator;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.JmxHelper;
import com.raldaro.nitro.startup.StandAloneServerTest;

import java.util.Collections;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.springframework.context.ConfigurableApplicationContext;
import org.junit.Test;

/**
 * Stores three hosts through TopologyService, restarts the server's services (so the topology is
 * read back from the database) and asks QueryService in its query language for the hosts of one
 * domain.
 */
public class QueryServiceTest {

    @Test
    public void queryFindsTheStoredHostsItsConditionSelects() throws Exception {
        MBeanServer server = StandAloneServerTest.startServer();
        TopologyServiceMBean topology = topology(server);
        store(topology, "web01.example.org", "example.org");
        store(topology, "web02.example.org", "example.org");
        store(topology, "db01.example.net", "example.net");

        ConfigurableApplicationContext services =
            (ConfigurableApplicationContext) SpringBootstrapLocator.getContext().getBean("servicesContext");
        services.close();
        services.refresh();
        topology(server);

        QueryServiceMBean query = (QueryServiceMBean) JmxHelper.getMBeanImpl(
            server, new ObjectName("nitro:service=QueryService"));
        Set<TopologyObject> hosts = query.queryTopologyObjects("Host where domainName = 'example.org'");
        assertEquals(2, hosts.size());
        for (TopologyObject host : hosts) {
            assertEquals("example.org", host.get("domainName"));
        }
    }

    @Test
    public void cachedResultIsStillValidForTheSameObjects() {
        QueryService service = new QueryService();
        Set<TopologyObject> results = Collections.emptySet();
        service.mResultCache.put(new QueryCacheKey(null, "Host"), new QueryCacheResult(results));
        assertTrue(service.isQueryResultStillValid("Host", null, results));
    }

    private static void store(TopologyServiceMBean topology, String name, String domain) {
        TopologyObject host = topology.createObject(topology.getType("Host"));
        host.set("name", name);
        host.set("domainName", domain);
        topology.endUpdate(host);
    }

    private static TopologyServiceMBean topology(MBeanServer server) throws Exception {
        TopologyServiceMBean topology = (TopologyServiceMBean) JmxHelper.getMBeanImpl(
            server, new ObjectName("nitro:service=TopologyService"));
        while (!topology.isTopologyLoaded()) {
            Thread.sleep(100);
        }
        return topology;
    }
}
