package com.raldaro.nitro.wcf.interfaces.exception;

/**
 * Thrown when a property that must not change is set. Unchecked, as it is thrown from the set
 * methods of data objects.
 */
@SuppressWarnings("serial")
public class UnmodifiablePropertyException extends RuntimeException
{
	public UnmodifiablePropertyException(String propertyName, String typeName) {
		super("Property " + propertyName + " of type " + typeName + " cannot be modified");
	}

	public UnmodifiablePropertyException(String propertyName, String typeName, Throwable cause) {
		super("Property " + propertyName + " of type " + typeName + " cannot be modified", cause);
	}
}
