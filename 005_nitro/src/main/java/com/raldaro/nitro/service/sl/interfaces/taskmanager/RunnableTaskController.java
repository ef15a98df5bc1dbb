package com.raldaro.nitro.service.sl.interfaces.taskmanager;

import java.io.Serializable;
import java.util.Date;

/**
 * A controller can be returned to and optionally stored so that the progress of
 * the execution of a runnable can be determined. The TaskQueue does not
 * instantiate an instance of this class; the involved runnable task will
 * provide it.
 */
public interface RunnableTaskController extends Serializable {

    /**
     * Gets the date on which the controller last paused the execution of the
     * runnable.
     *
     * @return date last paused, otherwise null if the controller has not
     * paused the runnable task
     */
    Date getLastPaused();

    /**
     * Returns true if the controller has currently paused the execution of the
     * runnable.
     */
    boolean isPaused();

    /**
     * Stops the execution of the runnable. The meaning of stopping depends on
     * the implementation of the task being controlled. For an
     * interrupt-based paradigm, this will occur at the next invocation of wait.
     *
     * @return true if the task was stopped, false otherwise - false can occur if the task has already terminated or no more invocations to {@link java.lang.Thread#wait()} are ever made
     */
    boolean stop();

    /**
     * Returns a status code (defined in the implementing class) indicating some
     * level of status for the task being controlled. For streaming tasks,
     * the tasks isn't complete until the stream has been exhausted and the
     * values read - use the {@link #getResult()}
     */
    int getStatusCode();

    /**
     * Returns the task's result. The existence of a result is entirely
     * dependent on the underlying task interfaces and their usage.
     * Streaming tasks, therefore, may not have a result.
     */
    Object getResult();

    /**
     * For the status code usage, this is the max counter value for a task.
     */
    int getTotalCount();

    /**
     * For the status code usage, this is the current value.
     */
    int getCounter();

}
