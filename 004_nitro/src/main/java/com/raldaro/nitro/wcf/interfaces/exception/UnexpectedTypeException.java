package com.raldaro.nitro.wcf.interfaces.exception;

@SuppressWarnings("serial")
public class UnexpectedTypeException extends InvalidValueException
{
	public static final int CAUSECODE = 304;

	public UnexpectedTypeException(String expectedType, String actualType) {
		super("Expected type " + expectedType + " but got " + actualType, CAUSECODE);
	}

	public UnexpectedTypeException(String[] expectedTypes, String actualType) {
		super("Expected one of the types " + java.util.Arrays.asList(expectedTypes) + " but got " + actualType, CAUSECODE);
	}
}
