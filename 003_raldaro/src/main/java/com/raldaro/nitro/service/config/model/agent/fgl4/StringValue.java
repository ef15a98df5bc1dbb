/*
 * Holds the raw text of one named value of a string field. ValueMarshaller creates it from element
 * text and writes it back through toString; emitConfigVariable wraps it in a ConfigString.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class StringValue extends Value
{
	private String mValue;

	public StringValue(String name, String value, Field definingField)
	{
		super(name);
		this.mValue = value;
		setField(definingField);
	}

	public String getValue()
	{
		return this.mValue;
	}

	public String toString()
	{
		// When the stored value is null, ValueMarshaller.marshal writes the element with no text.
		return getValue();
	}

	public void setValueByString(String valueStr)
	{
		mValue = valueStr;
	}

	@Override
	public ConfigVariable emitConfigVariable(ConfigurationService configService)
	{
		// No size limit is set here, unlike StringFieldData.
		return new ConfigString(this.getValue());
	}
}
