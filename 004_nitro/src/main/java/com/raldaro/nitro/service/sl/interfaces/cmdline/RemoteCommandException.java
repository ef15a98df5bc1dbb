/*
 * Exception for remote commands that can carry a stack trace as preformatted text, alongside or
 * instead of a Throwable cause.
 */
package com.raldaro.nitro.service.sl.interfaces.cmdline;

public class RemoteCommandException extends Exception
{

	/**
	 * Only the two-string constructor or the setter sets this. Every other constructor leaves it
	 * null, so getStackTracePrintout may return null.
	 */
	private String mStackTracePrintout;

	public RemoteCommandException()
	{
		super();
	}

	public RemoteCommandException(String message)
	{
		super(message);
	}

	public RemoteCommandException(String message, String stackTracePrintout)
	{
		super(message);
		this.mStackTracePrintout = stackTracePrintout;
	}

	public RemoteCommandException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RemoteCommandException(Throwable cause)
	{
		super(cause);
	}

	public String getStackTracePrintout()
	{
		return mStackTracePrintout;
	}

	public void setStackTracePrintout(String stackTracePrintout)
	{
		this.mStackTracePrintout = stackTracePrintout;
	}
}
