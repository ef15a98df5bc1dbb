package com.raldaro.nitro.wcf.interfaces.exception.security;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class RoleExistsException extends InvalidValueException
{
	public static final int CAUSECODE = 1101;

	public RoleExistsException() {
		super("The role already exists", CAUSECODE);
	}
}
