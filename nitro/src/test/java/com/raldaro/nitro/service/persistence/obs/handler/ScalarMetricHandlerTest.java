package com.raldaro.nitro.service.persistence.obs.handler;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.persistence.obs.config.ObservationTable;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Moving observations to a destination property that cannot be resolved leaves the source values
 * in place.
 */
public class ScalarMetricHandlerTest {

    private final List<String> mStatements = new ArrayList<String>();

    @Test
    public void anObservationWhoseDestinationIsUnknownIsNotCleared() throws Exception {
        ScalarMetricHandler handler = new ScalarMetricHandler();
        handler.setObservationIndexCache(stub(ObservationIndexCacheMBean.class));
        handler.setTopologyService(stub(TopologyServiceMBean.class));

        handler.moveObservations(stub(Connection.class), stub(ObservationTable.class), stub(ObservationTable.class),
            new long[] { 10L }, new long[] { 20L }, new long[] { 1L }, new long[] { 2L },
            Collections.singletonMap(2L, new String[] { "GoneType", "gone" }), 0L);

        assertEquals(Collections.<String>emptyList(), mStatements);
    }

    /**
     * Observation 1 sits at row 0, column 3 and observation 2 has no index; the topology knows no
     * type; the connection records each statement it prepares.
     */
    @SuppressWarnings("unchecked")
    private <T> T stub(final Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("getObservationIndex")) {
                    return Long.valueOf(1L).equals(args[0]) ? new ObservationIndex(0, 3) : null;
                }
                if (name.equals("getType")) {
                    throw new IllegalArgumentException("no type " + args[0]);
                }
                if (name.equals("prepareStatement")) {
                    mStatements.add((String) args[0]);
                    return stub(PreparedStatement.class);
                }
                if (name.equals("getName")) {
                    return "obs_table";
                }
                return method.getReturnType() == int.class ? Integer.valueOf(0)
                    : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
    }
}
