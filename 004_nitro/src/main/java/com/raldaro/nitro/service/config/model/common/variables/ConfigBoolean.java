/*
 * Boolean config variable that can be read and written as a boolean, an integer or a string. It
 * prints as true/false, or as 1/0 once marked integral.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;

public class ConfigBoolean
	extends ConfigSettableVariable
{
	private boolean mValue;
	private boolean mIsIntegral = false;

    @SuppressWarnings("UnusedDeclaration")
	public ConfigBoolean()
	{
		mValue = false;
		setConfigType(ConfigType.sBoolean);
		setConfigTypeCode(ConfigType.sBooleanCode);
	}

	public ConfigBoolean(boolean value)
	{
		setValue(value);
		setConfigType(ConfigType.sBoolean);
		setConfigTypeCode(ConfigType.sBooleanCode);
	}

	public void setValue(boolean value)
	{
		mValue = value;
		setInitialized();
	}

	public boolean getValue()
	{
		return mValue;
	}

	@Override
	public void setValueByString(String value)
	{
		// Maps "1" to true before parsing, allowing surrounding whitespace. Boolean.parseBoolean
		// accepts only an exact, case-insensitive "true", so "0", "yes", null and " true " all
		// give false.
		if (value != null && value.trim().equals("1"))
			value = "true";
		setValue(Boolean.parseBoolean(value));
	}

	public void setIntegerValue(int value)
	{
		// Any nonzero value, such as -1 or 2, counts as true.
		setValue(value != 0);
	}

	public void setBooleanValue(boolean value)
	{
		setValue(value);
	}

	public ConfigBoolean setIntegral()
	{
		mIsIntegral = true;
		return this;
	}

    @SuppressWarnings("UnusedDeclaration")
	public ConfigBoolean setIntegral(boolean isIntegral)
	{
		mIsIntegral = isIntegral;
		return this;
	}

	public boolean isIntegral()
	{
		return mIsIntegral;
	}

	public int getIntegerValue()
	{
		return getValue() ? 1 : 0;
	}

	public boolean getBooleanValue()
	{
		return getValue();
	}

	@Override
	public String toString()
	{
		// The integral flag changes only the printed form: true prints as 1 when integral and as
		// true otherwise.
		return (isIntegral() ? (getValue() ? "1" : "0") : Boolean.toString(getValue()));
	}
}
