package com.raldaro.nitro.wcf.interfaces.exception.datasource;

import com.raldaro.nitro.wcf.interfaces.exception.SaveException;

@SuppressWarnings("serial")
public class NoMethodException extends SaveException
{
	public static final int CAUSECODE = 601;

	public NoMethodException(String message) {
		super(message, CAUSECODE);
	}
}
