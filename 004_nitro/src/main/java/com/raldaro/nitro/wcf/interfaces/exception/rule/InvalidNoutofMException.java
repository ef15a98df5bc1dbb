package com.raldaro.nitro.wcf.interfaces.exception.rule;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class InvalidNoutofMException extends InvalidValueException
{
	public static final int CAUSECODE = 903;

	public InvalidNoutofMException(int n, int m) {
		super("Invalid " + n + " out of " + m + " firing filter", CAUSECODE);
	}
}
