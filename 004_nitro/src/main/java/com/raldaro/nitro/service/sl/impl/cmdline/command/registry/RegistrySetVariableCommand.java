/*
 * Keeps a collection of flag strings behind a getter and setter and fixes the name argument at
 * index 1 and the value at index 2; as written, process and buildOptions return null.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.registry;

import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;

import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class RegistrySetVariableCommand
{
	@SuppressWarnings("unused")
	private Collection<String>		mFlags;

	public static final int			ARGUMENTS_NAME_INDEX	= 1;
	/**
	 * The value follows the name directly, one position after it.
	 */
	public static final int			ARGUMENTS_VALUE_INDEX	= 2;

	public Collection<String> getFlags()
	{
		return mFlags;
	}

	public void setFlags(Collection<String> flags)
	{
		mFlags = flags;
	}

	public String process(CommandLine commandLine, String[] filePaths) throws CommandException
	{
		return null;
	}

	public Options buildOptions()
	{
		return null;
	}
}
