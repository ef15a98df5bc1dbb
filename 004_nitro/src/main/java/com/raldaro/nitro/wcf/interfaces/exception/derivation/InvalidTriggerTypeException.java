package com.raldaro.nitro.wcf.interfaces.exception.derivation;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class InvalidTriggerTypeException extends InvalidValueException
{
	public static final int CAUSECODE = 702;

	public InvalidTriggerTypeException() {
		super("Invalid trigger type", CAUSECODE);
	}

	public InvalidTriggerTypeException(String triggerType) {
		super("Invalid trigger type " + triggerType, CAUSECODE);
	}
}
