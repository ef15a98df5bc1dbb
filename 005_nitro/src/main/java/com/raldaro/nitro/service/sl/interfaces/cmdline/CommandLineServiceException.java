/*
 * Checked exception for command-line service failures. Each of its four constructors passes its
 * arguments straight to Exception.
 */
package com.raldaro.nitro.service.sl.interfaces.cmdline;

public class CommandLineServiceException extends Exception
{
	private static final long serialVersionUID = 8397449206250656803L;

	public CommandLineServiceException()
	{
		super();
	}
	public CommandLineServiceException(String message)
	{
		super(message);
	}
	public CommandLineServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
	/**
	 * Following Throwable's rule, the message becomes cause.toString(), or null when cause is
	 * null.
	 */
	public CommandLineServiceException(Throwable cause)
	{
		super(cause);
	}
}
