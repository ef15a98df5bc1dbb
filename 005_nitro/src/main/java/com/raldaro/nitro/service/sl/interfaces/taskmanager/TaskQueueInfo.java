package com.raldaro.nitro.service.sl.interfaces.taskmanager;

/**
 * The task queue has a queue identifier by which it can be referenced.
 */
public interface TaskQueueInfo {

    /**
     * Returns the name of the queue.
     *
     * @return name of the queue
     */
    String getName();

    /**
     * Returns a list of tasks that are in the queue actively executing.
     *
     * @return list of executing tasks
     */
    TaskStatus[] getRunningTasks();

    /**
     * Returns a list of tasks that are in the queue waiting to be run.
     *
     * @return list of waiting tasks
     */
    TaskStatus[] getWaitingTasks();

    /**
     * Returns a list of tasks that are complete. These task objects still
     * exist in the queue and wait to be cleared out by a user action.
     *
     * @return list of completed tasks
     */
    TaskStatus[] getCompletedTasks();
}
