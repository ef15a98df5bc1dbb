package com.raldaro.nitro.service.sl.interfaces.taskmanager;

/**
 * A task queue is used to describe a place to submit a task for execution or
 * add a new one to the waiting list. The implementation of a task queue may
 * persist the tasks so that they can queue up upon a restart of the agent
 * hosting them.
 */
public interface TaskQueue extends TaskQueueInfo {

    /**
     * Submits the task for execution on this queue.
     *
     * @param task task to execute
     * @return task status identifying the status of the task
     */
    TaskStatus submit(Task task) throws TaskManagerException;

    /**
     * Executes a task immediately. If the number of threads available for the
     * queue is greater than the number currently executing, the task should
     * be started immediately. Otherwise, the task should be put into the
     * queue and CANCELED with an appropriate exception message.
     *
     * @param task task to execute
     * @return task status identifying the status of the task
     */
    TaskStatus execute(Task task) throws TaskManagerException;

    /**
     * Gets the max size of the queue. A value of 0 implies that the queue has
     * no limit. The definition of the size is implementation defined.
     *
     * @return max size of the queue
     */
    int getMaxSize();

    /**
     * Cancel all tasks in the waiting list.
     *
     * @return True if all waiting tasks were cleaned; False otherwise
     */
    boolean cleanWaiting() throws TaskManagerException;

    /**
     * Cancel all tasks in the executing list, interrupting them if they are in the middle of executing.
     * If a thread in the executing list cannot be canceled this method throws an exception and future calls
     * to {@link #cleanWaiting()}, {@link #cleanExecuting(boolean)}, {@link #cleanCompleted()} and {@link #cleanAll(boolean)}
     * are guaranteed to fail.
     *
     * @param doInterrupt when true attempts to interrupt AS SOON AS POSSIBLE any future tasks waiting in the queue immediately after their current task finishes.
     * @return True if all executing tasks were cleaned; False otherwise
     */
    boolean cleanExecuting(boolean doInterrupt) throws TaskManagerException;

    /**
     * Cancel all completed tasks waiting in the queue with their exit code.
     *
     * @return True if all completed tasks were cleaned; False otherwise
     */
    boolean cleanCompleted() throws TaskManagerException;

    /**
     * Cancel all tasks in this queue.
     *
     * @param doInterrupt when true attempts to interrupt AS SOON AS POSSIBLE any future tasks waiting in the queue immediately after their current task finishes.
     * @return True if all queued tasks were cleaned; False otherwise
     */
    boolean cleanAll(boolean doInterrupt) throws TaskManagerException;

    /**
     * Delete the queue. This operation will stop all running jobs if possible.
     * If a thread in the executing list cannot be canceled this method throws an exception and future calls
     * to {@link #cleanWaiting()}, {@link #cleanExecuting(boolean)}, {@link #cleanCompleted()} and {@link #cleanAll(boolean)}
     * are guaranteed to fail.
     */
    void delete() throws TaskManagerException;
}
