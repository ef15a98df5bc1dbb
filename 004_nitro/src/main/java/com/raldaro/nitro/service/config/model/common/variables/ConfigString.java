/*
 * String config variable carrying a value and an integer size limit. It can be built with a
 * caller-supplied ConfigType, such as the text-area type.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.sl.interfaces.config.model.common.variables.IConfigString;

public class ConfigString
	extends ConfigSettableVariable
	implements IConfigString
{
	private String mValue;
	private int mSizeLimit;

	public ConfigString()
	{
		this(ConfigType.sString);
	}

	public ConfigString(ConfigType stringType)
	{
		this(stringType, null);
	}

	public ConfigString(String value)
	{
		this(ConfigType.sString, value);
	}

	public ConfigString(ConfigType stringType, String value)
	{
		setConfigType(stringType);
		setValueByString(value);
		// Every constructor resets the limit to -1. A caller sets a different limit afterwards
		// through the chained setSizeLimit.
		setSizeLimit(-1);
		// The code is forced to the string code even when the given type has another code, such as
		// sTextArea.
		setConfigTypeCode(ConfigType.sStringCode);
	}

	/**
	 * updates internal state of mValue
	 * also updates initialized if str value non-null
	 */
	@Override
	public void setValueByString(String value)
	{
		mValue = value;
		if (value != null)
			setInitialized();
	}

	public String getValue()
	{
		return mValue;
	}

	@Override
	public String toString()
	{
		return getValue();
	}

	@SuppressWarnings("UnusedDeclaration")
	public int getSizeLimit()
	{
		return mSizeLimit;
	}

	public ConfigString setSizeLimit(int sizeLimit)
	{
		mSizeLimit = sizeLimit;
		return this;
	}
}
