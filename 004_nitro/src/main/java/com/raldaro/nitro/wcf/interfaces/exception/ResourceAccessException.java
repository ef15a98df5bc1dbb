package com.raldaro.nitro.wcf.interfaces.exception;

@SuppressWarnings("serial")
public class ResourceAccessException extends SaveException
{
	public static final int CAUSECODE = 303;

	public ResourceAccessException() {
		super("The resource could not be accessed", CAUSECODE);
	}
}
