package com.raldaro.nitro.wcf.interfaces.exception.derivation;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class IncompatibleUnitException extends InvalidValueException
{
	public static final int CAUSECODE = 701;

	public IncompatibleUnitException(String unit, String originalUnit) {
		super("Unit " + unit + " is not compatible with unit " + originalUnit, CAUSECODE);
	}
}
