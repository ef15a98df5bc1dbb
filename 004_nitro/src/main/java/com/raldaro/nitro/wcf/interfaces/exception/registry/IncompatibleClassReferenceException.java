package com.raldaro.nitro.wcf.interfaces.exception.registry;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class IncompatibleClassReferenceException extends InvalidValueException
{
	public static final int CAUSECODE = 801;

	public IncompatibleClassReferenceException(String name, String referencedClassName, String valueClassName) {
		super("Registry variable " + name + " refers to a value of class " + referencedClassName + ", not " + valueClassName, CAUSECODE);
	}
}
