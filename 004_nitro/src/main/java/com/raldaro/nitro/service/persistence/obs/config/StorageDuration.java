package com.raldaro.nitro.service.persistence.obs.config;

import com.raldaro.nitro.service.sl.interfaces.persistence.TimeUnit;

/**
 * A length paired with a time unit, used for generation and timeslice sizes in a storage
 * configuration.
 */
public interface StorageDuration
{
    /**
     * Retrieves the numeric length of this duration.
     *
     * @return the length
     */
    int getLength();

    /**
     * Retrieves the {@link TimeUnit} of this duration.
     *
     * @return the time unit
     */
    TimeUnit getTimeUnit();

    /**
     * Calculates the storage duration length in milliseconds.
     *
     * @return the length in milliseconds
     */
    long toMilliseconds();
}
