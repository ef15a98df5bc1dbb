/*
 * Holds the definition of a string field: its current text, a size and a fixed flag saying whether
 * the value is meaningful. emitConfigVariable turns it into a ConfigString that carries the size.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.types.ConfigSimpleType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

public class StringFieldData extends AbstractFgl4ConfigObject implements FieldData
{
	private String mString;
	/**
	 * Used twice by emitConfigVariable: as the size of the STRING type and as the ConfigString's
	 * size limit.
	 */
	private int mSize;
	/**
	 * Set only in the constructor; there is no setter.
	 */
	private boolean mHasMeaningfulValue;

	public StringFieldData(String string, int size, boolean hasMeaningfulValue)
	{
		mString = string;
		mSize = size;
		mHasMeaningfulValue = hasMeaningfulValue;
	}

	public String getString()
	{
		return this.mString;
	}

	public void setString(String string)
	{
		this.mString = string;
	}

	public int getSize()
	{
		return this.mSize;
	}

	public void setSize(int size)
	{
		this.mSize = size;
	}

	/**
	 * Type code identifying string field data.
	 */
	public int getFieldDataType()
	{
		// ValueMarshaller.unmarshal maps code 1 to a StringValue, so changing it changes how
		// values of such fields are read.
		return 1;
	}

	public String toString()
	{
		return getString();
	}

	public void setByString(String string)
	{
		// Stores the text as given, with no parsing and no check against mSize.
		setString(string);
	}

	public boolean hasMeaningfulValue()
	{
		return mHasMeaningfulValue;
	}

	@Override
	public ConfigVariable emitConfigVariable(ConfigurationService configService)
	{
		ConfigString str = new ConfigString(new ConfigSimpleType(ConfigFieldType.STRING, this.getSize()), this.getString());
		// The size goes into both the type and the size limit, so the two stay equal.
		str.setSizeLimit(this.getSize());
		return str;
	}

}
