package com.raldaro.nitro.wcf.interfaces.exception.adminhome;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class AnonymousWithNonAnonymousUserNameException extends InvalidValueException
{
	public static final int CAUSECODE = 403;

	public AnonymousWithNonAnonymousUserNameException() {
		super("An anonymous login must use the anonymous user name", CAUSECODE);
	}
}
