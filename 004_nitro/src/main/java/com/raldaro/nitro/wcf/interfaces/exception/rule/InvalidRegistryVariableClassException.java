package com.raldaro.nitro.wcf.interfaces.exception.rule;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class InvalidRegistryVariableClassException extends InvalidValueException
{
	public static final int CAUSECODE = 904;

	public InvalidRegistryVariableClassException(String variableName) {
		super("Registry variable " + variableName + " is of an invalid class", CAUSECODE);
	}
}
