package com.raldaro.nitro.service.persistence.action;

/**
 * Management attributes for the observation persistence service. The flush period is passed to the
 * timer helper.
 */
public interface PersistObservationsActionMBean extends PersistenceActionMBean
{
    /**
     * <p>Returns the flush interval milliseconds since last flush</p>
     *
     * @return interval in milliseconds responsible for determining the time between flushes
     */
    long getFlushPeriod();

    /**
     * <p>Set the flush interval milliseconds since last flush</p>
     *
     * @param flushPeriod interval in milliseconds responsible for determining the time between flushes
     */
    void setFlushPeriod(long flushPeriod);

    /**
     * <p>Returns the batch limit specified for this service</p>
     *
     * @return upper limit of batch size
     */
    int getBatchLimit();

    /**
     * <p>Sets the batch limit specified for this service</p>
     *
     * @param batchLimit upper limit of batch size
     */
    void setBatchLimit(int batchLimit);

    /**
     * <p>Returns the max number of retry attempts for a failed insertion</p>
     *
     * @return max number of retry attempts
     */
    int getMaxRetryAttempts();

    /**
     * <p>Sets the max number of retry attempts for a failed insertion</p>
     *
     * @param maxRetryAttempts max number of retry attempts
     */
    void setMaxRetryAttempts(int maxRetryAttempts);
}
