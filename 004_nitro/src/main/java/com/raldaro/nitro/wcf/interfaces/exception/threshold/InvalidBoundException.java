package com.raldaro.nitro.wcf.interfaces.exception.threshold;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class InvalidBoundException extends InvalidValueException
{
	public static final int CAUSECODE = 1201;

	public InvalidBoundException(String boundTypeName) {
		super("Invalid bound " + boundTypeName, CAUSECODE);
	}
}
