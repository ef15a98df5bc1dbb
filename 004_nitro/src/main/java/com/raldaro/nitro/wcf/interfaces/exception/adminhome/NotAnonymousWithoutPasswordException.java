package com.raldaro.nitro.wcf.interfaces.exception.adminhome;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class NotAnonymousWithoutPasswordException extends InvalidValueException
{
	public static final int CAUSECODE = 405;

	public NotAnonymousWithoutPasswordException() {
		super("A non-anonymous login needs a password", CAUSECODE);
	}
}
