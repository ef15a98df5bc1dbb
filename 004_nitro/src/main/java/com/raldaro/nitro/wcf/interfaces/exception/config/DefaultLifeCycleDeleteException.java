package com.raldaro.nitro.wcf.interfaces.exception.config;

import com.raldaro.nitro.wcf.interfaces.exception.SaveException;

@SuppressWarnings("serial")
public class DefaultLifeCycleDeleteException extends SaveException
{
	public static final int CAUSECODE = 501;

	public DefaultLifeCycleDeleteException() {
		super("The default lifecycle cannot be deleted", CAUSECODE);
	}
}
