package com.raldaro.nitro.wcf.interfaces.exception.schedule;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class InvalidDaysOfWeekException extends InvalidValueException
{
	public static final int CAUSECODE = 1004;

	public InvalidDaysOfWeekException(int dayOfWeek) {
		super("Invalid day of week " + dayOfWeek, CAUSECODE);
	}
}
