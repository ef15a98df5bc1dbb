package com.raldaro.nitro.wcf.interfaces.exception;

@SuppressWarnings("serial")
public class NoPropertyException extends InvalidValueException
{
	public static final int CAUSECODE = 302;

	public NoPropertyException(String typeName) {
		super("No property name given for type " + typeName, CAUSECODE);
	}
}
