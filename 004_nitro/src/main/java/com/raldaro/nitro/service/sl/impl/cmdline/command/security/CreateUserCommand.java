/*
 * Creates a user from the required username and password options through the injected security
 * service, then announces the new user's id as added data. The hash algorithm is not a command
 * option: it is taken from the service's default on each call and passed with the password to
 * createUser. Any exception is wrapped in a CommandException; success returns an empty response.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.security;

import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.core.NitroSecurityService;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class CreateUserCommand extends
															AbstractCommand
{
	/**
	 * Injected through setSecurityService and used by process.
	 */
	protected ISecurityService		mSecSvc;

	private static final String		USERNAME_ARG_FLAG		= "username";
	private static final String		PASSWORD_ARG_FLAG		= "password";

	@Override
	public CommandInvocationResponse process(CommandLine cmdLine,
																						Arguments inputFilesArguments,
																						Arguments outputFilesArguments) throws CommandException
	{
		String username = cmdLine.getOptionValue(USERNAME_ARG_FLAG);
		// The password arrives as plain option text from the command line and is passed to
		// createUser unchanged.
		String password = cmdLine.getOptionValue(PASSWORD_ARG_FLAG);

		try
		{
			// Fetched from the service on each call rather than taken from the command line.
			String hashAlg = mSecSvc.getDefHashAlg();
			// The null first argument and the three false flags are the same for every user made
			// here.
			SecUser result = mSecSvc.createUser(null, username, hashAlg, password, false, false, false);
			// Uses the id of the user the service returned, so the notice follows a successful
			// create.
			mSecSvc.notifyDataAdded(NitroSecurityService.DataCategory.USER, result.getId());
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
		Options options = new Options();

		Option usernameOpt = new Option(USERNAME_ARG_FLAG, true, "User Name");
		usernameOpt.setArgName(USERNAME_ARG_FLAG);
		usernameOpt.setArgs(1);
		usernameOpt.setRequired(true);
		
		// Both options are required, so parsing fails before process runs if either is missing.
		Option passwordOpt = new Option(PASSWORD_ARG_FLAG, true, "Password");
		passwordOpt.setArgName(PASSWORD_ARG_FLAG);
		passwordOpt.setArgs(1);
		passwordOpt.setRequired(true);

		options.addOption(usernameOpt).addOption(passwordOpt);

		return options;
	}

	@Override
	public Options buildFileInOptions()
	{
		return null;
	}

	@Override
	public Options buildFileOutOptions()
	{
		return null;
	}

	public void setSecurityService(ISecurityService secSvc)
	{
		mSecSvc = secSvc;
	}
}
