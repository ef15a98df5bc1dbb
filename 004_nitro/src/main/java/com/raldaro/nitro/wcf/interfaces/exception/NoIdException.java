package com.raldaro.nitro.wcf.interfaces.exception;

@SuppressWarnings("serial")
public class NoIdException extends InvalidValueException
{
	public static final int CAUSECODE = 301;

	public NoIdException() {
		super("The object has no id", CAUSECODE);
	}
}
