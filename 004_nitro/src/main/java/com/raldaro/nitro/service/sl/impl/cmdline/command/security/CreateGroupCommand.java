/*
 * Creates a group named by the required groupname option through the injected security service,
 * then announces the new group's id as added data. The description is fixed, and the other
 * createGroup arguments are constants. Any exception from creation or the notice is wrapped in a
 * CommandException; success returns an empty response.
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

public class CreateGroupCommand extends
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
			// Every group made here gets the description "Created from cmdline", a null first
			// argument and false as the last.
			SecGroup result = mSecSvc.createGroup(null, groupname, "Created from cmdline", false);
			// Uses the id of the group the service returned, so the notice only goes out after
			// creation succeeded.
			mSecSvc.notifyDataAdded(NitroSecurityService.DataCategory.GROUP, result.getId());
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
		// Required, so parsing rejects a command without a group name before process is reached.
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
