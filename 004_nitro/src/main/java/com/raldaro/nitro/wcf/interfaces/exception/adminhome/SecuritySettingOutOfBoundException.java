package com.raldaro.nitro.wcf.interfaces.exception.adminhome;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class SecuritySettingOutOfBoundException extends InvalidValueException
{
	public static final int CAUSECODE = 406;

	public SecuritySettingOutOfBoundException(boolean isUpperBound, String propertyName, int bound) {
		super("Security setting " + propertyName + " is " + (isUpperBound ? "above the upper" : "below the lower") + " bound " + bound, CAUSECODE);
	}
}
