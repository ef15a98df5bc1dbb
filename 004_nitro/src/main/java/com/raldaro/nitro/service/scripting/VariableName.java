package com.raldaro.nitro.service.scripting;

import java.io.Serializable;

/**
 * Name of a variable handed to a script. Used as the key of the script variable maps, so two
 * instances with the same name are equal.
 */
public final class VariableName implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String mName;

	public VariableName(String name)
	{
		if (name == null)
		{
			throw new IllegalArgumentException("Variable name must not be null");
		}
		mName = name;
	}

	public String getName()
	{
		return mName;
	}

	@Override
	public boolean equals(Object obj)
	{
		return (obj instanceof VariableName) && mName.equals(((VariableName) obj).mName);
	}

	@Override
	public int hashCode()
	{
		return mName.hashCode();
	}

	@Override
	public String toString()
	{
		return mName;
	}
}
