package com.raldaro.nitro.wcf.interfaces.exception.rule;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class InvalidFiringFilterException extends InvalidValueException
{
	public static final int CAUSECODE = 902;

	public InvalidFiringFilterException() {
		super("Invalid firing filter", CAUSECODE);
	}
}
