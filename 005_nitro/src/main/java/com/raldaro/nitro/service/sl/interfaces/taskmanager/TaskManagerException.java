package com.raldaro.nitro.service.sl.interfaces.taskmanager;

/**
 * Indicates that an error has occurred during a request to create a task in
 * the task manager. This exception could indicate a variety of problems,
 * including submitting a job after the queue has been dropped.
 */
public class TaskManagerException extends Exception {

    /**
     * Checked, so every task creation and queue operation declared with it forces callers to
     * handle failures such as submitting to a dropped queue.
     */
    public TaskManagerException() {
        super();
    }

    /**
     * Message-only form for failures detected here without an underlying exception.
     */
    public TaskManagerException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause attached to the message for diagnosis.
     */
    public TaskManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Wraps a cause, letting the message default to it.
     */
    public TaskManagerException(Throwable cause) {
        super(cause);
    }
}
