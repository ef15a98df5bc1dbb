package com.raldaro.nitro.service.sl.interfaces.taskmanager;

/**
 * When creating a task queue, a ProhibitedTaskQueueNameException indicates that
 * the requested queue name is not allowed.
 */
public class ProhibitedTaskQueueNameException extends Exception {

    /**
     * The message names GlobalQueue, so it is only accurate when that name is the one rejected.
     */
    private final static String exceptionMessage = "TaskQueue name GlobalQueue is a prohibited queue name. Please choose another name.";
    /**
     * Holds the rejected name, which the fixed message text does not contain.
     */
    private final String mTaskName;

    public ProhibitedTaskQueueNameException(String taskName) {
        super(exceptionMessage);
        mTaskName = taskName;
    }

    /**
     * Returns the task name argument that is invalid.
     */
    public String getTaskName() {
        return mTaskName;
    }

}
