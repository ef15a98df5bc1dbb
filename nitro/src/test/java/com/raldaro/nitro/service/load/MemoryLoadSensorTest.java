package com.raldaro.nitro.service.load;

import static org.junit.Assert.assertEquals;

import java.lang.management.MemoryUsage;

import org.junit.Test;

/**
 * The load of a memory pool whose minimum of free bytes is a stricter limit than its usage ratio.
 */
public class MemoryLoadSensorTest {

    @Test
    public void poolIsFullyLoadedOnceFewerThanTheMinimumFreeBytesAreLeft() {
        // max 1000 bytes, load from 50 % used, full at 90 % used or with fewer than 200 bytes free
        MemoryLoadSensor.MemoryPoolLoadExpr pool = new MemoryLoadSensor.MemoryPoolLoadExpr(0.5, 0.9, 200L, 1.0) {
            @Override
            protected MemoryUsage getMemoryUsage() {
                return new MemoryUsage(0L, 850L, 1000L, 1000L);
            }
        };

        assertEquals(1.0, pool.calcWeightedLoad(), 0.0);
    }
}
