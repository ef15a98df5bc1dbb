/*
 * Adds a user to a group, or with the remove switch takes the user out of it, through the injected
 * security service. Both names are looked up ignoring case, and the command fails if either lookup
 * finds nothing. The membership is changed only when that alters the current state. Either way,
 * the roles-updated flag is set and modified notices go out for the user and the group. Exceptions
 * inside the try block come back as CommandException; success returns an empty response.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.security;

import com.raldaro.nitro.service.security.auth.SecGroup;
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

public class AssignGroupCommand extends
																AbstractCommand
{
	/**
	 * Injected through setSecurityService; every step in process goes through it.
	 */
	protected ISecurityService		mSecSvc;

	private static final String		GROUPNAME_ARG_FLAG	= "groupname";
	private static final String		USERNAME_ARG_FLAG		= "username";
	private static final String		REMOVE_ARG_FLAG			= "remove";

	@Override
	public CommandInvocationResponse process(CommandLine cmdLine,
																						Arguments inputFilesArguments,
																						Arguments outputFilesArguments) throws CommandException
	{
		// Option names here must match those registered in buildOptions.
		String groupname = cmdLine.getOptionValue(GROUPNAME_ARG_FLAG);
		String rolename = cmdLine.getOptionValue(USERNAME_ARG_FLAG);
		boolean doRemove = cmdLine.hasOption(REMOVE_ARG_FLAG);

		try
		{
			SecGroup group = mSecSvc.findGroupByNameIgnoreCase(groupname);
			SecUser user = mSecSvc.findUserByNameIgnoreCase(rolename);

			// One check covers both lookups, so the message cannot say which name was unknown.
			if(group == null || user == null)
			{
				throw new IllegalArgumentException("Cannot find the specified user or group");
			}

			if(doRemove == false)
			{
				// Skips the add when the user already holds the group, so running the command
				// twice adds nothing the second time.
				if(!user.getSecGroups().contains(group))
				{
					mSecSvc.addGroupToUser(user, group);
				}
			}
			else
			{
				// Removal edits the collection returned by getSecGroups and then calls storeUser
				// with the user, whereas adding goes through addGroupToUser.
				if(user.getSecGroups().contains(group))
				{
					user.getSecGroups().remove(group);
					mSecSvc.storeUser(user);
				}
			}

			// Runs even when membership was already as requested, so the flag and both notices
			// follow every successful call.
			mSecSvc.flagRolesUpdated();
			mSecSvc.notifyDataModified(NitroSecurityService.DataCategory.USER, user.getId());
			mSecSvc.notifyDataModified(NitroSecurityService.DataCategory.GROUP, group.getId());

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

		// Both names are required, so parsing fails before process runs if either is missing.
		Option usernameOpt = new Option(USERNAME_ARG_FLAG, true, "User Name");
		usernameOpt.setArgName(USERNAME_ARG_FLAG);
		usernameOpt.setArgs(1);
		usernameOpt.setRequired(true);

		Option groupnameOpt = new Option(GROUPNAME_ARG_FLAG, true, "Group Name");
		groupnameOpt.setArgName(GROUPNAME_ARG_FLAG);
		groupnameOpt.setArgs(1);
		groupnameOpt.setRequired(true);

		Option removeOpt = new Option(REMOVE_ARG_FLAG, true, "Remove User from Group?");
		removeOpt.setArgName(REMOVE_ARG_FLAG);
		// setArgs(0) makes remove a bare switch; process only checks whether it is present.
		removeOpt.setArgs(0);
		removeOpt.setRequired(false);

		options.addOption(usernameOpt).addOption(groupnameOpt).addOption(removeOpt);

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
