package com.raldaro.nitro.service.persistence.obs.handler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.RetentionPolicy;

import org.junit.Test;

/**
 * A rollup of a period for which no source table holds data writes nothing.
 */
public class MetricHandlerTest {

    private final PolicyBatch mBatch = new PolicyBatch(stub(RetentionPolicy.class), new long[] { 1L });

    @Test
    public void aRollupWithoutSourceTablesRunsNoStatement() throws SQLException {
        handler().performRollup(stub(Connection.class), 0, mBatch, 0L, 3600000L, 60000L, "dest",
            null, null, null, null);
    }

    @Test
    public void aTemporaryTableWithoutSourceTablesIsNotFilled() throws SQLException {
        handler().populateTemporaryTable(stub(Connection.class), 0, mBatch, 0L, 3600000L, 60000L, "temp",
            null, null, null, null);
    }

    private static MetricHandler handler() {
        MetricHandler handler = new MetricHandler();
        handler.setAggregateMetricHandler(stub(AggregateMetricHandlerMBean.class));
        handler.setScalarMetricHandler(stub(ScalarMetricHandlerMBean.class));
        return handler;
    }

    /** Column names for the sub handlers, a policy id; a connection that refuses every statement. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(final Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws SQLException {
                if (type == Connection.class) {
                    throw new SQLException("statement run: " + (args == null ? method.getName() : args[0]));
                }
                if (method.getReturnType() == long.class) {
                    return 0L;
                }
                return method.getReturnType() == String.class ? "col" : null;
            }
        });
    }
}
