package com.raldaro.nitro.service.schedule;

/**
 * Base of the schedule failures, such as a schedule that cannot be saved or an id that is already
 * in use.
 */
public class ScheduleException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ScheduleException()
	{
		super();
	}

	public ScheduleException(String message)
	{
		super(message);
	}

	public ScheduleException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ScheduleException(Throwable cause)
	{
		super(cause);
	}
}
