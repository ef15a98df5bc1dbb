/*
 * Holds a name and a query text, both null when built without arguments and fixed afterward.
 * toString returns only the text.
 */
package com.raldaro.nitro.service.query;

public class QueryText
{
	private String mName = null;
	private String mText = null;

	public QueryText () {}

	public QueryText ( String name , String text )
	{
		mName = name;
		mText = text;
	}

	public String getName()
	{
		return mName;
	}

	public String getText()
	{
		return mText;
	}

    @Override
    public String toString ()
	{
		return( getText() );
    }
}
