package com.raldaro.nitro.wcf.interfaces.exception.adminhome;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class AnonymousWithNewPasswordException extends InvalidValueException
{
	public static final int CAUSECODE = 402;

	public AnonymousWithNewPasswordException() {
		super("An anonymous login cannot have a new password", CAUSECODE);
	}
}
