package com.raldaro.nitro.wcf.interfaces.exception.schedule;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class DaysOfWeekNotSetException extends InvalidValueException
{
	public static final int CAUSECODE = 1001;

	public DaysOfWeekNotSetException() {
		super("The days of the week are not set", CAUSECODE);
	}
}
