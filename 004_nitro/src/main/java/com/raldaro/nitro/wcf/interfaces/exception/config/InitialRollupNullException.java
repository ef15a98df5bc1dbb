package com.raldaro.nitro.wcf.interfaces.exception.config;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class InitialRollupNullException extends InvalidValueException
{
	public static final int CAUSECODE = 505;

	public InitialRollupNullException() {
		super("The initial rollup is not set", CAUSECODE);
	}
}
