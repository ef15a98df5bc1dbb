package com.raldaro.nitro.wcf.interfaces.exception.adminhome;

import com.raldaro.nitro.wcf.interfaces.exception.SaveException;

@SuppressWarnings("serial")
public class AdminHomeDataNotDeletableException extends SaveException
{
	public static final int CAUSECODE = 401;

	public AdminHomeDataNotDeletableException() {
		super("Admin home data cannot be deleted", CAUSECODE);
	}
}
