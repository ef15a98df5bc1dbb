/*
 * Base for one named value of an fgl4 field. Subclasses supply the text form through toString and
 * setValueByString, and ValueMarshaller writes that text as the element content.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public abstract class Value extends AbstractFgl4ConfigObject {
	private String	mName;
	private Field	mField	= null;

	/*
	 * Public Methods
	 */

	public Value(String name) {
		mName = name;
	}

	public Field getField() {
		return mField;
	}
	protected void setField(Field field) {
		mField = field;
	}

	public String getName() {
		return mName;
	}

	/*
	 * ConfigObject methods
	 */

	@Override
	public abstract String toString();

	public abstract void setValueByString(String value);

	/**
	 * Gives the same text as toString, so this getter matches what ValueMarshaller writes.
	 */
	public String getValueByString() {
		return toString();
	}

	@Override
	public ConfigVariable emitConfigVariable() {
		throw new UnsupportedOperationException();
	}
}
