package com.raldaro.nitro.service.persistence.obs.handler;

import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import javax.management.ObjectName;

/**
 * MBean interface for base observation persistence functionality.
 *
 */
public interface AbstractObservationPersisterMBean extends AbstractNitrogenServiceMBean {

    /** Prepares the serviceability metrics for transport to the client. */
    void prepareServiceabilityMetrics();

    /**
     * Returns the time taken to persist batches of values.
     *
     * @return the time taken to persist batches of values.
     */
    public MetricSummary getPersistTime();

    /**
     * Returns the number of observations persisted.
     *
     * @return the number of observations persisted.
     */
    public long getNumObservationsPersisted();

    /**
     * Returns the number of observations discarded because of an SQLException.
     *
     * @return the number of observations discarded because of an SQLException.
     */
    public long getNumObservationsDiscarded();

    /**
     * Returns the cache service for this persistence store.
     *
     * @return the cache service for this persistence store.
     */
    public ObjectName getDataCacheName();

    /**
     * Sets the cache service for this persistence store.
     *
     * @param dataCacheName the cache service for this persistence store.
     */
    public void setDataCacheName( ObjectName dataCacheName );

    /**
     * Returns the batch size for persisting values.
     *
     * @return the batch size for persisting values.
     */
    public int getBatchSize();

    /**
     * Sets the size of a batch of values to write.
     *
     * @param batchSize the size of a batch of values to write.
     */
    public void setBatchSize( int batchSize );

    /**
     * Returns the configured timer period.
     *
     * @return the configured timer period.
     */
    public int getTimerPeriod();

    /**
     * Sets the configured timer period.
     *
     * @param period the configured timer period.
     */
    public void setTimerPeriod( int period );

    /** Returns the number of exceptions encountered by this persister. */
    public int getNumExceptions();
}
