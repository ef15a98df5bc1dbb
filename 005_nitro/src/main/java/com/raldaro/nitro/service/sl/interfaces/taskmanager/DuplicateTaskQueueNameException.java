package com.raldaro.nitro.service.sl.interfaces.taskmanager;

/**
 * When creating a task queue, a DuplicateTaskQueueNameException indicates that
 * the requested queue name is already defined.
 */
public class DuplicateTaskQueueNameException extends Exception {

    /**
     * One fixed message for every instance; the offending name is kept separately in mTaskName.
     */
    private final static String exceptionMessage = "TaskQueue name is already defined";
    /**
     * Holds the rejected name so callers can report it, since the message text never includes it.
     */
    private final String mTaskName;

    public DuplicateTaskQueueNameException(String taskName) {
        super(exceptionMessage);
        mTaskName = taskName;
    }

    /**
     * Returns the task name argument that is already defined.
     */
    public String getTaskName() {
        return mTaskName;
    }

}
