package com.raldaro.nitro.service.sl.interfaces.schedule;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Base of the failures of the schedule service.
 */
public class ScheduleServiceException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public ScheduleServiceException()
    {
        super();
    }

    public ScheduleServiceException(String message)
    {
        super(message);
    }

    public ScheduleServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ScheduleServiceException(Throwable cause)
    {
        super(cause);
    }
}
