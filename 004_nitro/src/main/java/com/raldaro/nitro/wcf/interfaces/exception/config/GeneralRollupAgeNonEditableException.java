package com.raldaro.nitro.wcf.interfaces.exception.config;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class GeneralRollupAgeNonEditableException extends InvalidValueException
{
	public static final int CAUSECODE = 503;

	public GeneralRollupAgeNonEditableException() {
		super("The age of a general rollup cannot be edited", CAUSECODE);
	}
}
