package com.raldaro.nitro.service.sl.interfaces.taskmanager;

/**
 * Adds setters to TaskView; set these before submitting, since the queue reads them when the task
 * runs.
 */
public interface Task extends TaskView {

    /**
     * Sets the force termination flag.
     *
     * @param forceTerminate indicates whether the task should not be allowed to complete
     *                       if the queue that the task is scheduled on was shutdown
     */
    void setForceTerminate(boolean forceTerminate);

    /**
     * Sets the max number of milliseconds that the task will be allowed to run.
     *
     * @param maxDurationMillis max duration for the task
     */
    void setMaxDurationMillis(long maxDurationMillis);
}
