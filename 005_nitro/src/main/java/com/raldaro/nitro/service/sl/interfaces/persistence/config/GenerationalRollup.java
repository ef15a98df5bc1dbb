package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * Implementation of the Rollup interface which handles creating fields used in generational rollups.
 *
 */
public interface GenerationalRollup extends Rollup {

    /**
     * The position of this generation among the generational rollup columns.
     */
    int getGenerationNumber();

    /**
     * @return the length of the block of time for each generation column.
     */
    ConfigurableTimeDuration getGranularity();

}
