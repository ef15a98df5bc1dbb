package com.raldaro.nitro.service.sl.interfaces.cmdline;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;

import java.io.Serializable;

/**
 * Serializable result of invoking a command: the message the command-line client prints, and the
 * output file arguments holding the server side paths of the files the command wrote, which a
 * remote client downloads by argument name.
 */
public class CommandInvocationResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Text printed by the client once the command is done.
	 */
	protected String mMessage;

	/**
	 * Describes output arguments; starts empty.
	 */
	protected Arguments mOutputFileArguments = new Arguments();

	public CommandInvocationResponse(String message)
	{
		mMessage = message;
	}

	/**
	 * Returns the message of the command, as the command gave it.
	 * @return the message
	 */
	public String getMessage()
	{
		return mMessage;
	}

	/**
	 * Returns the output arguments with the paths the command wrote its files to.
	 * @return description of output arguments
	 */
	public Arguments getOutputFileArguments()
	{
		return mOutputFileArguments;
	}

	/**
	 * Sets the output arguments with the paths the command wrote its files to.
	 * @param outputFileArguments description
	 */
	public void setOutputFileArguments(Arguments outputFileArguments)
	{
		mOutputFileArguments = outputFileArguments;
	}
}
