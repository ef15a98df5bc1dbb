package com.raldaro.nitro.service.sl.interfaces.cmdline;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;

import java.io.Serializable;

/**
 * Serializable result of preparing a command line, holding argument descriptions for input files
 * and output files. Both start as empty Arguments, so the getters return non-null until a setter
 * stores null.
 */
public class CommandLinePrepareResponse implements Serializable
{
	private static final long serialVersionUID = 7841417076629788433L;

	/**
	 * Describes input arguments.
	 * 
	 * @see #getInputFileArguments()
	 * @see #setInputFileArguments(Arguments)
	 */
	protected Arguments mInputFileArguments = new Arguments();

	/**
	 * Describes output arguments.
	 * 
	 * @see #getOutputFilArguments()
	 * @see #setOutputFilArguments(Arguments)
	 */
	protected Arguments mOutputFilArguments = new Arguments();

	/**
	 * Returns description of the input arguments portion of a command line request 
	 * @return description of input arguments
	 */
	public Arguments getInputFileArguments()
	{
		// Returns the held object itself, so changes through it are seen by this response.
		return mInputFileArguments;
	}

	/**
	 * Sets description of the input arguments portion of a command line request
	 * @param inputFileArguments description
	 */
	public void setInputFileArguments(Arguments inputFileArguments)
	{
		// Replaces the whole description; null is stored as given.
		mInputFileArguments = inputFileArguments;
	}

	/**
	 * Returns description of the output arguments portion of a command line request 
	 * @return description of output arguments
	 */
	public Arguments getOutputFilArguments()
	{
		// Returns the held object itself, not a copy.
		return mOutputFilArguments;
	}

	/**
	 * Sets description of the output arguments portion of a command line request
	 * @param outputFilArguments description
	 */
	public void setOutputFilArguments(Arguments outputFilArguments)
	{
		// Replaces the whole description; null is stored as given.
		mOutputFilArguments = outputFilArguments;
	}
	
}
