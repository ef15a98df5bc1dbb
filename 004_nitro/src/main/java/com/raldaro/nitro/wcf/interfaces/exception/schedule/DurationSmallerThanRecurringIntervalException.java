package com.raldaro.nitro.wcf.interfaces.exception.schedule;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class DurationSmallerThanRecurringIntervalException extends InvalidValueException
{
	public static final int CAUSECODE = 1002;

	public DurationSmallerThanRecurringIntervalException(long duration, long period) {
		super("Duration " + duration + " is smaller than the recurring interval " + period, CAUSECODE);
	}
}
