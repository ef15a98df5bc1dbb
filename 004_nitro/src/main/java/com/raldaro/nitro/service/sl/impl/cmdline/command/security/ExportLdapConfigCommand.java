/*
 * Writes the security service's LDAP configuration to the file named by output-file argument "f"
 * and returns an empty response. Any exception from the export is wrapped in a CommandException.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.security;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ExportLdapConfigCommand extends
																	AbstractCommand
{
	/**
	 * Injected through setSecurityService; process calls exportLdapConfig on it.
	 */
	private ISecurityService		mSecSvc;

	@Override
	public CommandInvocationResponse process(CommandLine cmdLine,
																						Arguments inputFilesArguments,
																						Arguments outputFilesArguments) throws CommandException
	{
		// The path is turned into an absolute path before it is passed to the service, and no
		// existence check is made on it here.
		File exportFile = new File(outputFilesArguments.getArgument("f").getFirstValue());

		try
		{
			mSecSvc.exportLdapConfig(exportFile.getAbsolutePath());
		}
		catch(Exception ex)
		{
			throw new CommandException(ex);
		}

		return new CommandInvocationResponse("");
	}

	@Override
	public Options buildOptions()
	{
		return null;
	}

	@Override
	public Options buildFileInOptions()
	{
		return null;
	}

	@Override
	public Options buildFileOutOptions()
	{
		// Uses the inherited file parameter options; process expects them to supply argument "f".
		return buildFileParamOptions();
	}

	public void setSecurityService(ISecurityService secSvc)
	{
		mSecSvc = secSvc;
	}
}
