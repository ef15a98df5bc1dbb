package com.raldaro.nitro.wcf.interfaces.exception.registry;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class InvalidValueForClassException extends InvalidValueException
{
	public static final int CAUSECODE = 802;

	public InvalidValueForClassException(String name, String className) {
		super("The value of registry variable " + name + " is not valid for class " + className, CAUSECODE);
	}
}
