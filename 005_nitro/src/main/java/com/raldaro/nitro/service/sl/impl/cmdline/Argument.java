package com.raldaro.nitro.service.sl.impl.cmdline;

import java.io.Serializable;

/**
 * This class represents a single command line argument (-x xxx) and its associated values. 
 *
 */
public class Argument implements Serializable
{

	public Argument(String name, String[] values)
	{
		mName = name;
		mValues = values;
	}
	
	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public String[] getValues()
	{
		return mValues;
	}

	public void setValues(String[] values)
	{
		mValues = values;
	}

	public String getFirstValue()
	{
		// Null or empty values yield null rather than an exception, so callers can treat a flag
		// given without a value as absent.
		if(mValues == null || mValues.length == 0)
			return null;
		return mValues[0];
	}

	protected String mName;
	protected String[] mValues;

}
