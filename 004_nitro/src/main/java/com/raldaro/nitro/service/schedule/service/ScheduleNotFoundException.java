package com.raldaro.nitro.service.schedule.service;

import com.raldaro.nitro.service.schedule.ScheduleException;

/**
 * Thrown when no schedule has the given id, name or version.
 */
public class ScheduleNotFoundException extends ScheduleException
{
	private static final long serialVersionUID = 1L;

	public ScheduleNotFoundException(String message)
	{
		super(message);
	}

	public ScheduleNotFoundException(Throwable cause)
	{
		super(cause);
	}
}
