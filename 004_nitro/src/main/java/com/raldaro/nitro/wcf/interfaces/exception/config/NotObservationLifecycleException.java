package com.raldaro.nitro.wcf.interfaces.exception.config;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class NotObservationLifecycleException extends InvalidValueException
{
	public static final int CAUSECODE = 506;

	public NotObservationLifecycleException(String lifecycleName) {
		super("Lifecycle " + lifecycleName + " is not an observation lifecycle", CAUSECODE);
	}
}
