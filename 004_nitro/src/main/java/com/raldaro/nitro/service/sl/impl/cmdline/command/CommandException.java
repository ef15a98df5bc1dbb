package com.raldaro.nitro.service.sl.impl.cmdline.command;

/**
 * Failure of a command line command: bad options, a failed step of the command, or a service
 * error wrapped by the command. The message is what the command line client shows to the user.
 */
public class CommandException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CommandException(String message)
	{
		super(message);
	}

	public CommandException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public CommandException(Throwable cause)
	{
		super(cause);
	}
}
