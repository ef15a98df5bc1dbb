package com.raldaro.nitro.service.rule.expression;

import java.io.Serializable;

/**
 * A named piece of rule text: an expression or condition script, or a message template. The
 * name is the variable under which the rule publishes the evaluated text.
 */
public abstract class RuleVariable implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	protected String mName;

	protected String mText;

	protected RuleVariable()
	{
	}

	protected RuleVariable(String name, String text)
	{
		mName = name;
		mText = text;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public String getText()
	{
		return mText;
	}

	public void setText(String text)
	{
		mText = text;
	}

	@Override
	public String toString()
	{
		return mName + ": " + mText;
	}
}
