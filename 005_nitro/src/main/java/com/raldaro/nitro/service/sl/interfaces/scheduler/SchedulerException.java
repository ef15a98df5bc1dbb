package com.raldaro.nitro.service.sl.interfaces.scheduler;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Thrown when a task cannot be scheduled or unscheduled.
 */
public class SchedulerException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public SchedulerException()
    {
        super();
    }

    public SchedulerException(String message)
    {
        super(message);
    }

    public SchedulerException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SchedulerException(Throwable cause)
    {
        super(cause);
    }
}
