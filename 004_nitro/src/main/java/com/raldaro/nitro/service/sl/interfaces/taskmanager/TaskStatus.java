/*
 * Describes a tracked task's queue, start, end and pause times, remaining time and status code.
 * Cancel and resume are the only operations it offers that act on the task.
 */
package com.raldaro.nitro.service.sl.interfaces.taskmanager;

import java.util.Date;

public interface TaskStatus
{

    public static enum StatusCode
    {
        CANCELED, 
        END_KILLED, 
        END_SUCCESS, 
    	END_UNKNOWN,
        RUNNING, 
        WAITING
    }

    

    public abstract String getId();

    public abstract TaskQueue getQueue();

    public abstract StatusCode getStatusCode();

    public abstract Date getStartTime();

    public abstract Date getEndTime();

    public abstract Date getLastPaused();

    public abstract long getTimeRemainingMillis();

    public abstract boolean isPaused();

    public abstract TaskView getTask();

    public abstract boolean cancel(boolean mayInterruptIfRunning);

	/**
	 * Unlike cancel, resume may throw TaskManagerException.
	 */
	public abstract boolean resume() throws TaskManagerException;

}
