package com.raldaro.nitro.wcf.interfaces.exception.schedule;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class EndByTimeBeforeStartTimeException extends InvalidValueException
{
	public static final int CAUSECODE = 1003;

	public EndByTimeBeforeStartTimeException(java.util.Date startTime, java.util.Date endByTime) {
		super("End time " + endByTime + " is before start time " + startTime, CAUSECODE);
	}
}
