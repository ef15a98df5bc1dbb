package com.raldaro.nitro.service.persistence;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.persistence.config.impl.LifecycleImpl;
import com.raldaro.nitro.service.persistence.config.impl.LifecyclePeriodImpl;
import com.raldaro.nitro.service.persistence.obs.config.StorageConfigurationImpl;
import com.raldaro.nitro.service.persistence.obs.config.StorageDurationImpl;
import com.raldaro.nitro.service.persistence.obs.config.StorageGenerationImpl;
import com.raldaro.nitro.service.sl.interfaces.persistence.TimeUnit;

import org.junit.Test;

/**
 * The rollup operations worked out for a storage of four generations (0 to 3) and a lifecycle of
 * more rollup periods than there are generations between the newest and the oldest.
 */
public class RollupHelperTest {

    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    @Test
    public void eachIntermediateGenerationGetsThePeriodThatEndsAtItsSize() {
        StorageConfigurationImpl storage = new StorageConfigurationImpl();
        addGeneration(storage, 1, TimeUnit.DAY);
        addGeneration(storage, 7, TimeUnit.DAY);
        addGeneration(storage, 30, TimeUnit.DAY);
        addGeneration(storage, 365, TimeUnit.DAY);

        LifecycleImpl lifecycle = new LifecycleImpl() { };
        addPeriod(lifecycle, 0L, 0L);
        addPeriod(lifecycle, DAY, 5 * MINUTE);
        addPeriod(lifecycle, 7 * DAY, HOUR);
        addPeriod(lifecycle, 30 * DAY, DAY);
        addPeriod(lifecycle, 90 * DAY, 7 * DAY);

        assertEquals("[Rollup from-gen=0; to-gen=1. granularity=" + 5 * MINUTE
                + ", Rollup from-gen=0; to-gen=2. granularity=" + HOUR
                + ", Rollup from-gen=2; to-gen=3. granularity=" + 7 * DAY + "]",
            RollupHelper.getRollupOperations(storage, lifecycle, Long.MAX_VALUE).toString());
    }

    private static void addGeneration(StorageConfigurationImpl storage, int size, TimeUnit unit) {
        StorageGenerationImpl generation = new StorageGenerationImpl();
        generation.setGenerationSize(new StorageDurationImpl(size, unit));
        storage.addGeneration(generation);
    }

    private static void addPeriod(LifecycleImpl lifecycle, long age, long granularity) {
        LifecyclePeriodImpl period = new LifecyclePeriodImpl() { };
        period.setAge(age);
        period.setGranularity(granularity);
        lifecycle.addPeriod(period);
    }
}
