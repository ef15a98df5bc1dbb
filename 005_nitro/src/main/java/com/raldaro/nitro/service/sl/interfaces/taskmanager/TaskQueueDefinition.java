package com.raldaro.nitro.service.sl.interfaces.taskmanager;

/**
 * Defines the necessary methods to define a new task queue.
 */
public interface TaskQueueDefinition {

    /**
     * Gets the currently defined name of the queue.
     */
    String getName();

    /**
     * Sets the max number of tasks that can be put into the queue to execute
     * or wait. This method is optional; if it isn't called, the 0 value of the
     * default initialization should be used.
     * <p/>
     * A maximum size of zero is allowed - it implies that the queue is to have
     * an unlimited number of allowed tasks.
     *
     * @param maxSize max size, or 0 to indicate no limit
     * @return reference to this queue definition for chaining
     */
    TaskQueueDefinition setMaxSize(int maxSize);

    /**
     * Gets the currently set max size of the queue.
     */
    int getMaxSize();

    /**
     * Specifies the timeout, in milliseconds, for which no new tasks are
     * accepted by the queue after it has been asked to stop. If this amount of
     * time elapses without all the outstanding jobs completing, the thread is
     * shutdown and any uncompleted jobs will not be executed. If this time is
     * not specified, the 0 value of the default initialization should be
     * used.
     *
     * @param timeoutMillis milliseconds to attempt to complete all outstanding jobs
     * @return reference to this queue definition for chaining
     */
    TaskQueueDefinition setStopTimeoutMillis(long timeoutMillis);

    /**
     * Gets the currently set stop timeout. If this value is 0, there is no
     * stop timeout.
     */
    long getStopTimeoutMills();
}
