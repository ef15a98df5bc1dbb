package com.raldaro.nitro.service.scripting.hardcoded;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;

import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.scripting.Args;
import com.raldaro.nitro.service.scripting.ObservedData;
import com.raldaro.nitro.service.scripting.ObservedDataQueryResult;

/**
 * The standard deviation of metric samples.
 */
public class StddevHardcodedScriptTest {

    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
    }

    @Test
    public void equalFractionalSamplesGiveZero() {
        // Three samples of 0.1.
        final MetricSummary summary = proxy(MetricSummary.class, (p, m, a) ->
            m.getName().equals("getSum") ? 0.1 + 0.1 + 0.1
            : m.getName().equals("getSumSquares") ? 0.1 * 0.1 + 0.1 * 0.1 + 0.1 * 0.1
            : m.getName().equals("getCount") ? (Object) 3L : null);
        ObservedValue value = proxy(ObservedValue.class, (p, m, a) -> m.getName().equals("getValue") ? summary : null);
        TopologyObject host = proxy(TopologyObject.class, (p, m, a) -> m.getName().equals("equals") ? p == a[0]
            : m.getName().equals("hashCode") ? System.identityHashCode(p) : null);
        LinkedHashMap<TopologyObject, List<ObservedData>> data = new LinkedHashMap<TopologyObject, List<ObservedData>>();
        data.put(host, Collections.singletonList(new ObservedData(value)));
        ObservedDataQueryResult result = new ObservedDataQueryResult(false, false, "load", "GROOVY", data);

        StddevHardcodedScript script = new StddevHardcodedScript("stddev", "", 0L, "", null, null, null, null);
        Object stddev = script.new StddevRunner(null, new Args(new Object[] { result }), false).run();

        assertEquals(0.0, (Double) stddev, 0.0);
    }
}
