package com.raldaro.nitro.service.sl.interfaces.taskmanager;

import java.io.Serializable;

/**
 * The task settings are read by the queue. A force-terminate flag of true means the task is
 * cleaned up when its queue is cleaned or shut down. A max duration of 0 means unlimited; any
 * positive value lets the system interrupt the thread once it runs longer. The result stays null
 * until the task finishes.
 */
public interface TaskView extends Serializable {

    /**
     * Gets the force termination flag. If this method returns true, the task
     * should be cleaned up if the queue is cleaned or shutdown.
     *
     * @return true if force termination flag is set
     */
    boolean getForceTerminate();

    /**
     * Returns the max amount of time, in milliseconds, that the task is
     * allowed to run. When executing the task, the system should interrupt the
     * thread if it remains running longer than this value.
     *
     * @return max duration in milliseconds, where 0 indicates an unlimited amount of time
     */
    long getMaxDurationMillis();

    /**
     * Get the result of the task's execution. This should be <code>null</code>
     * if the task has not yet finished.
     *
     * @return task's result
     */
    Object getResult();
}
