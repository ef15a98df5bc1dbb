package com.raldaro.nitro.service.util;

import com.raldaro.nitro.service.sl.interfaces.scheduler.Schedulable;

/**
 * An executor that runs a single task when requested.
 * Several requests may be merged into one execution.
 */
public interface IntermittentExecutor
{
    /**
     * Sets the task to execute when requested.
     * @param runnable a runnable object that performs the task
     */
    public void setSchedulable(Schedulable runnable);

    /**
     * Requests execution of the task at a given time.
     * If several requests are made before the task runs, they are
     * merged into one execution at the most recently requested time.
     * @param timestamp since when to execute, e.g. 
     * System.currentTimeMillis() for immediate execution.
     */
    public void requestExecution(long timestamp);
}
