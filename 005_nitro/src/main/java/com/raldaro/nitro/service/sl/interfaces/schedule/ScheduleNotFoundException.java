package com.raldaro.nitro.service.sl.interfaces.schedule;

/**
 * Thrown when no schedule has the given id, name or version.
 */
public class ScheduleNotFoundException extends ScheduleServiceException
{
    private static final long serialVersionUID = 1L;

    public ScheduleNotFoundException()
    {
        super();
    }

    public ScheduleNotFoundException(String message)
    {
        super(message);
    }

    public ScheduleNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ScheduleNotFoundException(Throwable cause)
    {
        super(cause);
    }
}
