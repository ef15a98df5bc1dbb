/*
 * Deletes the user named by the required username option through the injected security service,
 * after finding it by name ignoring case. An unknown name fails the command. After the delete, a
 * removed notice goes out with the user's id; the roles-updated flag is not set here. Exceptions
 * come back as CommandException; success returns an empty response.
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

public class DeleteUserCommand extends
															AbstractCommand
{
	/**
	 * Injected through setSecurityService and used by process.
	 */
	protected ISecurityService		mSecSvc;

	private static final String		USERNAME_ARG_FLAG		= "username";

	@Override
	public CommandInvocationResponse process(CommandLine cmdLine,
																						Arguments inputFilesArguments,
																						Arguments outputFilesArguments) throws CommandException
	{
		String username = cmdLine.getOptionValue(USERNAME_ARG_FLAG);

		try
		{
			SecUser result = mSecSvc.findUserByNameIgnoreCase(username);
			// An unknown name becomes an IllegalArgumentException, which the catch below wraps
			// like any service failure.
			if(result == null)
			{
				throw new IllegalArgumentException("Cannot find the user by name: " + username);
			}

			mSecSvc.deleteUser(result);
			// The id is read from the object found before deletion.
			mSecSvc.notifyDataRemoved(NitroSecurityService.DataCategory.USER, result.getId());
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
		// Required, so a missing user name is rejected at parse time.
		usernameOpt.setRequired(true);

		options.addOption(usernameOpt);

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
