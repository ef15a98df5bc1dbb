package com.raldaro.nitro.service.scheduler;

import com.raldaro.nitro.service.sl.interfaces.scheduler.SchedulerException;

/**
 * Thrown when the internal (Quartz based) scheduler cannot schedule or unschedule a job, or is
 * not started.
 */
public class InternalSchedulerException extends SchedulerException
{
	private static final long serialVersionUID = 1L;

	public InternalSchedulerException()
	{
		super();
	}

	public InternalSchedulerException(String message)
	{
		super(message);
	}

	public InternalSchedulerException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public InternalSchedulerException(Throwable cause)
	{
		super(cause);
	}
}
