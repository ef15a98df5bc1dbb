/*
 * Deletes the group named by the required groupname option through the injected security service,
 * after finding it by name ignoring case. An unknown name fails the command. After the delete,
 * roles are flagged as updated and a removed notice goes out with the group's id. Exceptions come
 * back as CommandException; success returns an empty response.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.security;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.core.NitroSecurityService;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class DeleteGroupCommand extends
																AbstractCommand
{
	/**
	 * Injected through setSecurityService and used by process.
	 */
	protected ISecurityService		mSecSvc;

	private static final String		GROUPNAME_ARG_FLAG	= "groupname";

	@Override
	public CommandInvocationResponse process(CommandLine cmdLine,
																						Arguments inputFilesArguments,
																						Arguments outputFilesArguments) throws CommandException
	{
		String groupname = cmdLine.getOptionValue(GROUPNAME_ARG_FLAG);

		try
		{
			SecGroup result = mSecSvc.findGroupByNameIgnoreCase(groupname);
			// An unknown name becomes an IllegalArgumentException, which the catch below wraps
			// like any service failure.
			if(result == null)
			{
				throw new IllegalArgumentException("Cannot find the group by name: " + groupname);
			}
			mSecSvc.deleteGroup(result);

			// Flags roles as updated after the delete, as the assign commands do;
			// DeleteUserCommand makes no such call.
			mSecSvc.flagRolesUpdated();
			// The id is read from the object found before deletion.
			mSecSvc.notifyDataRemoved(NitroSecurityService.DataCategory.GROUP, result.getId());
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
		Option groupNameOpt = new Option(GROUPNAME_ARG_FLAG, true, "Group Name");
		groupNameOpt.setArgName(GROUPNAME_ARG_FLAG);
		groupNameOpt.setArgs(1);
		// Required, so a missing group name is rejected at parse time.
		groupNameOpt.setRequired(true);
		options.addOption(groupNameOpt);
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
