package com.raldaro.nitro.wcf.interfaces.exception.rule;

import com.raldaro.nitro.wcf.interfaces.exception.InvalidValueException;

@SuppressWarnings("serial")
public class ChangeRuleTypeUnsupportedException extends InvalidValueException
{
	public static final int CAUSECODE = 901;

	public ChangeRuleTypeUnsupportedException() {
		super("The type of a rule cannot be changed", CAUSECODE);
	}
}
