package com.raldaro.nitro.service.sl.interfaces.baseline;

/**
 * An interface representing the background workings to find/persist baseline information.
 * Direct manipulations of data depend on the concrete type of the Baseline. Yet, some
 * general controls can be expected for all baseline engines, which are provided for.  Also,
 * computation occurs in a background thread, so individual baseline implementations must manage
 * state reporting their status.
 */
public interface Baseline {

    /**
     * Get the engine name this baseline is associated with.
     *
     * @return the baseline engine name.
     */
    String getEngineName();

    /**
     * Request computation start/stop.  The call may return while computation is still in progress.
     * When enabling computation, this should happen in a background thread.
     *
     * @param enabled when true, start computation.  Otherwise,
     *                if computation is in process, then stop and return. If a baseline file is needed
     *                but doesn't exist then create an empty baseline file so a calling client can sense
     *                when a background task has started and can now be monitored.
     * @throws BaselineOperationException if enableComputation is called before final status reported from previous
     * session and a computation is still in progress.
     */
    void enableComputation(boolean enabled) throws BaselineOperationException;

    /**
     * Check the status of enableComputation()
     *
     * @return true if enableComputation(true) was called and computation is still in progress.
     */
    boolean isComputing();

    /**
     * Request computation starts for the next compute window, regardless of sampling preference.
     *
     * @return false if already in process, true if accepted.
     */
    boolean forceComputation();

    /**
     * Check to see how much time before data becomes available.
     *
     * @return number of milliseconds until data will actually be available.  May return zero when complete.
     */
    long getMillisBeforeDataAvailable();
}
