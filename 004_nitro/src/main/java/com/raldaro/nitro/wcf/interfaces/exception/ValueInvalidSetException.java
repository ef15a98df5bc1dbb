package com.raldaro.nitro.wcf.interfaces.exception;

@SuppressWarnings("serial")
public class ValueInvalidSetException extends InvalidValueException
{
	public static final int CAUSECODE = 306;

	public ValueInvalidSetException(String propertyName, String typeName, Object value) {
		super("Invalid value " + value + " set for property " + propertyName + " of type " + typeName, CAUSECODE);
	}

	public ValueInvalidSetException(String propertyName, String typeName, Object value, Throwable cause) {
		super("Invalid value " + value + " set for property " + propertyName + " of type " + typeName, cause, CAUSECODE);
	}
}
