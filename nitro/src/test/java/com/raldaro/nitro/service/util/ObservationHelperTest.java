package com.raldaro.nitro.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.ObservedValue;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryImpl;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Observations are put into the timeslices of a period that starts after its start time.
 */
public class ObservationHelperTest {

    private final CanonicalFactory mFactory = new CanonicalFactoryImpl() {};

    @Test
    public void aValueEndingBeforeTheStartIsLeftOut() {
        ObservedValue early = mFactory.createObservedValue();
        early.setPeriodStart(900);
        early.setPeriodEnd(990);
        early.setValue("early");

        List<ObservedValue> slices = ObservationHelper.aggregateIntoTimeslices(new Timestamp(1000),
            new Timestamp(2000), 500, Collections.singletonList(early), mFactory);

        assertEquals(2, slices.size());
        assertNull(slices.get(0).getValue());
    }
}
