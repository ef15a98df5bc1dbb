package com.raldaro.nitro.wcf.interfaces.exception;

@SuppressWarnings("serial")
public class ValueNotSetException extends InvalidValueException
{
	public static final int CAUSECODE = 307;

	public ValueNotSetException(String propertyName, String typeName) {
		super("Property " + propertyName + " of type " + typeName + " is not set", CAUSECODE);
	}
}
