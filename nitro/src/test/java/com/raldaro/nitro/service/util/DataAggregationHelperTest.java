package com.raldaro.nitro.service.util;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryImpl;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A metric series shown up to a time past its last point is carried on to that time.
 */
public class DataAggregationHelperTest {

    private final CanonicalFactory mFactory = new CanonicalFactoryImpl() {};

    @Test
    public void aSeriesEndingShortlyBeforeTheEndTimeIsCarriedOnToIt() {
        List<ObservedValue> values = Arrays.asList(metric(0, 10), metric(10, 20));

        List<ObservedValue> result =
            DataAggregationHelper.addExtrapolatingDataPoints(new Timestamp(25), values, mFactory);

        assertEquals(3, result.size());
        assertEquals(20, result.get(2).getPeriodStart());
        assertEquals(25, result.get(2).getPeriodEnd());
    }

    private ObservedValue metric(long start, long end) {
        ObservedValue value = mFactory.createObservedValue();
        value.setPeriodStart(start);
        value.setPeriodEnd(end);
        value.setValue(mFactory.createMetricSummary());
        return value;
    }
}
