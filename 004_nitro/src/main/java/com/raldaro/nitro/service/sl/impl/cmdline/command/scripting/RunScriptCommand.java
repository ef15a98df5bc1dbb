/*
 * Runs a script read from the file named by input-file argument "f" and returns the text the
 * injected Scripting service produces. Positional command-line arguments are passed on to the
 * script. The file must exist before it is read. The path as given, cut to its last 255
 * characters, becomes the script name. Failures while reading or running are wrapped in a
 * CommandException.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.scripting;

import com.raldaro.nitro.service.sl.impl.Util;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class RunScriptCommand extends AbstractCommand
{
	/**
	 * Injected through setScripting; process calls runScript on it, so it must be set first.
	 */
	private Scripting mScripting;

	/**
	 * The max number of characters for a name value.
	 */
	private static final int MAX_NAME_LENGTH = 255;
	
	@Override
	public CommandInvocationResponse process(CommandLine cmdLine,
																						Arguments inputFilesArguments,
																						Arguments outputFilesArguments) throws CommandException
	{
		// Positional arguments left over after option parsing become the script's arguments.
		String[] scriptArguments = cmdLine.getArgs();
		
		File importFile = new File(inputFilesArguments.getArgument("f").getFirstValue());
		// Checked outside the try block, so a missing file produces this message directly rather
		// than a wrapped cause.
		if(!importFile.exists())
		{
			throw new CommandException("File "+importFile.getAbsolutePath()+" does not exist.");
		}
		
		try
		{
			String scriptText = Util.readTextFile(importFile.getAbsolutePath());
			// The name is the path as typed, not the absolute path used for reading.
			String name = inputFilesArguments.getArgument("f").getFirstValue();
			// Keeps the tail of a long name. A 300-character path is cut from index 45, leaving
			// its last 255 characters, so the end of the path survives.
			if(name.length() > MAX_NAME_LENGTH) {
				name = name.substring(name.length()-MAX_NAME_LENGTH);
			}
			
			String result = mScripting.runScript(name,scriptText,scriptArguments);
			return new CommandInvocationResponse(result);
		} 
		catch (Throwable e)
		{
			// Throwable is caught, so errors as well as exceptions from reading or running reach
			// the caller as CommandException.
			throw new CommandException(e);
		}
	}

	@Override
	public Options buildOptions()
	{
		return null;
	}

	@Override
	public Options buildFileInOptions()
	{
		// Uses the inherited file parameter options; process expects them to supply argument "f".
		return buildFileParamOptions();
	}

	@Override
	public Options buildFileOutOptions()
	{
		return null;
	}

	public void setScripting(Scripting scripting)
	{
		mScripting = scripting;
	}
}
