package com.raldaro.nitro.service.scripting;

import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.QueryDefinition;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.topology.TopologyService;

/**
 * A named query of a script run for objects of two topology types.
 */
public class ScriptNamedQueryDefinitionTest {

    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
    }

    private static TopologyType type() {
        return proxy(TopologyType.class, (p, m, a) -> m.getName().equals("equals") ? p == a[0]
            : m.getName().equals("hashCode") ? System.identityHashCode(p) : null);
    }

    @Test
    public void queryIsResolvedForEachScopingType() throws Exception {
        final TopologyType hostType = type();
        final TopologyType serviceType = type();
        final TopologyService topology = new TopologyService() {
            @Override
            public TopologyObject getObject(String id) {
                TopologyType type = id.equals("host-1") ? hostType : serviceType;
                return proxy(TopologyObject.class, (p, m, a) -> m.getName().equals("getType") ? type : null);
            }
        };
        final Map<TopologyType, QueryDefinition> resolved = new HashMap<TopologyType, QueryDefinition>();
        final List<QueryDefinition> performed = new ArrayList<QueryDefinition>();
        QueryServiceMBean queries = proxy(QueryServiceMBean.class, (p, m, a) -> {
            if (m.getName().equals("getQueryDefinition")) {
                QueryDefinition definition = new QueryDefinition(new Object(), (TopologyType) a[1], (String) a[0], null, null, null) { };
                resolved.put((TopologyType) a[1], definition);
                return definition;
            }
            if (m.getName().equals("performQuery")) {
                performed.add((QueryDefinition) a[0]);
            }
            return null;
        });
        ScriptingServiceMBean scripting = proxy(ScriptingServiceMBean.class, (p, m, a) -> null);

        ScriptNamedQueryDefinition query = new ScriptNamedQueryDefinition(new QueryText("load", "CPU"));
        query.getQueryResult("host-1", queries, topology, scripting, "GROOVY", 0L, null, false);
        query.getQueryResult("service-1", queries, topology, scripting, "GROOVY", 0L, null, false);

        assertSame(resolved.get(hostType), performed.get(0));
        assertSame(resolved.get(serviceType), performed.get(1));
    }
}
