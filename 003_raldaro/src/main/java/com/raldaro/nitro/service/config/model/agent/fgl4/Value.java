package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

/**
 * This class is an abstract representation of any Value element in the standard
 * ASPConf format. Specific implementations exist for boolean, string, integer,
 * etc.
 */
public abstract class Value extends AbstractFgl4ConfigObject
{
	private String mName;
	private Field mField = null;

	public Value(String name)
	{
		this.mName = name;
	}

	public Field getField()
	{
		return mField;
	}

	protected void setField(Field field)
	{
		mField = field;
	}

	public String getName()
	{
		return this.mName;
	}

	/**
	 * This text is what ValueMarshaller writes as element content; null gives an element with no
	 * content.
	 */
	public abstract String toString();

	/**
	 * Sets the value from text in the same form that toString produces.
	 */
	public abstract void setValueByString(String valueStr);

	public String getValueByString()
	{
		return this.toString();
	}

	@Override
	public ConfigVariable emitConfigVariable(ConfigurationService configService)
	{
		// Emitting always throws unless a subclass overrides it.
		throw new UnsupportedOperationException();
	}

}
