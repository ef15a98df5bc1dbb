package com.raldaro.nitro.service.sl.interfaces.taskmanager;

import java.util.Date;

/**
 * A task status is a proxy to a task that is within a queue. This task can be
 * used to obtain the status of the task as well as cancel it.
 */
public interface TaskStatus {

    /**
     * Defines the different actions that may be taken against a running task.
     *
     * @see TaskStatus#getStatusCode()
     */
    public enum StatusCode {
        /**
         * Indicates that the task was canceled.
         */
        CANCELED,

        /**
         * Indicates that the task was ended due to an external force, i.e it was
         * forcefully terminated
         */
        END_KILLED,

        /**
         * Indicates that the task ended successfully without having been killed or
         * having thrown an exception.
         */
        END_SUCCESS,

        /**
         * Indicates that the task ended unexpectedly. It was not killed by any
         * external means, but rather due to an internal error.
         */
        END_UNKNOWN,

        /**
         * Indicates that the task is still running, i.e. it may still be running
         * but hasn't yet been sent a signal that it should stop or pause
         * execution.
         */
        RUNNING,

        /**
         * Indicates that the task is waiting to be run.
         */
        WAITING
    }

    /**
     * Returns the unique task id of the queue and the task id.
     */
    String getId();

    /**
     * Returns the queue that is currently running the task.
     */
    TaskQueue getQueue();

    /**
     * Returns the aggregated status code of the underlying task status. If the
     * value of this method reflects one of the end state values, the task is
     * complete (i.e. done or canceled).
     */
    StatusCode getStatusCode();

    /**
     * Returns the date at which the task started its execution.
     */
    Date getStartTime();

    /**
     * Returns the date at which the task ended its execution.
     */
    Date getEndTime();

    /**
     * Returns the most recent date at which the paused status of the execution
     * changed. If the task has never been paused, this is <code>null</code>.
     * If the task is currently paused, this method should return <code>null</code>.
     */
    Date getLastPaused();

    /**
     * Returns the amount of time remaining for the task to complete. If the
     * task has no max duration, the value of this method is -1. If the task
     * has a max duration but has been running longer than that duration, this
     * method returns a negative value reflecting the amount of time over
     * the limit.
     *
     * @return number of milliseconds remaining
     */
    long getTimeRemainingMillis();

    /**
     * Returns a boolean reflecting whether the task has been paused or not.
     *
     * @return <code>true</code> if paused, <code>false</code> otherwise
     */
    boolean isPaused();

    /**
     * Returns the task object.
     *
     * @return underlying task object
     */
    TaskView getTask();

    /**
     * Cancels the task. This method does not block until the task is
     * terminated.
     *
     * @param mayInterruptIfRunning indicates if the task should be
     *                              interrupted if it is running (otherwise just "canceled")
     * @return <code>true</code> if the task was found and canceled,
     * <code>false</code> otherwise
     */
    boolean cancel(boolean mayInterruptIfRunning);

    /**
     * Resumes the task if it paused.
     *
     * @return <code>true</code> if the task was found and is unpaused,
     * <code>false</code> otherwise
     */
    boolean resume() throws TaskManagerException;

    /**
     * Waits until the task completes or <code>timeoutMillis</code> milliseconds passes.
     * If the timeout occurs, this method returns the status of the task at the
     * time of the timeout. Otherwise, this method returns the completion status
     * of the task (i.e. ended successfully, ended due to cancellation, ended due to interruption).
     */
    StatusCode waitForCompletion(long timeoutMillis);
}
