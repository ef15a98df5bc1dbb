package com.raldaro.nitro.wcf.interfaces.exception.rule;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class NoConditionException extends InvalidValueException
{
	public static final int CAUSECODE = 907;

	public NoConditionException() {
		super("The rule has no condition", CAUSECODE);
	}
}
