package com.raldaro.nitro.wcf.interfaces.exception.registry;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class NameNotUniqueException extends InvalidValueException
{
	public static final int CAUSECODE = 803;

	public NameNotUniqueException(String name) {
		super("The name " + name + " is not unique", CAUSECODE);
	}
}
