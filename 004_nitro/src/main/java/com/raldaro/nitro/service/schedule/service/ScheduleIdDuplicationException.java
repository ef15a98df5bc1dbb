/*
 * A ScheduleException subtype whose four constructors pass nothing, a cause, a message, or a
 * message and a cause straight to the superclass. It adds no fields or behaviour of its own.
 */
package com.raldaro.nitro.service.schedule.service;

import com.raldaro.nitro.service.schedule.ScheduleException;

/**
 * Thrown when a schedule ID is duplicated.
 */
public class ScheduleIdDuplicationException extends ScheduleException
{
    public ScheduleIdDuplicationException()
    {
        super();
    }

    public ScheduleIdDuplicationException(Throwable cause)
    {
        super(cause);
    }

    public ScheduleIdDuplicationException(String message)
    {
        super(message);
    }

    public ScheduleIdDuplicationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
