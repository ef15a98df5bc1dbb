package com.raldaro.nitro.wcf.interfaces.exception.datasource;

import com.raldaro.nitro.wcf.interfaces.exception.SaveException;

@SuppressWarnings("serial")
public class NoSaverException extends SaveException
{
	public static final int CAUSECODE = 602;

	public NoSaverException(String typeName, String saverName) {
		super("Type " + typeName + " has no saver (saver: " + saverName + ")", CAUSECODE);
	}
}
