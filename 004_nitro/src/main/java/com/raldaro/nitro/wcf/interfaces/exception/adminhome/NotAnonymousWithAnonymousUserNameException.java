package com.raldaro.nitro.wcf.interfaces.exception.adminhome;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class NotAnonymousWithAnonymousUserNameException extends InvalidValueException
{
	public static final int CAUSECODE = 404;

	public NotAnonymousWithAnonymousUserNameException() {
		super("A non-anonymous login cannot use the anonymous user name", CAUSECODE);
	}
}
