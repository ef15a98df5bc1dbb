/*
 * Grants a role to a group, or with the remove switch withdraws it, through the injected security
 * service. The group is looked up ignoring case and the role through findRoleByName, and the
 * command fails if either lookup finds nothing. The role set changes only when that alters it.
 * Either way, the roles-updated flag is set and modified notices go out for the group and the
 * role. Exceptions inside the try block come back as CommandException; success returns an empty
 * response.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.security;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.core.NitroSecurityService;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class AssignRoleCommand extends
															AbstractCommand
{
	/**
	 * Injected through setSecurityService; every step in process goes through it.
	 */
	protected ISecurityService		mSecSvc;

	private static final String		GROUPNAME_ARG_FLAG	= "groupname";
	private static final String		ROLENAME_ARG_FLAG		= "rolename";
	private static final String		REMOVE_ARG_FLAG			= "remove";

	@Override
	public CommandInvocationResponse process(CommandLine cmdLine,
																						Arguments inputFilesArguments,
																						Arguments outputFilesArguments) throws CommandException
	{
		String groupname = cmdLine.getOptionValue(GROUPNAME_ARG_FLAG);
		String rolename = cmdLine.getOptionValue(ROLENAME_ARG_FLAG);
		boolean doRemove = cmdLine.hasOption(REMOVE_ARG_FLAG);

		try
		{
			SecGroup group = mSecSvc.findGroupByNameIgnoreCase(groupname);
			// Unlike the group lookup, this lookup method's name does not say ignore case.
			SecRole role = mSecSvc.findRoleByName(rolename);

			// One check covers both lookups, so the message cannot say which name was unknown.
			if(group == null || role == null)
			{
				throw new IllegalArgumentException("Cannot find the specified group or role");
			}

			if(doRemove == false)
			{
				// Skips the add when the group already has the role, so repeating the command
				// changes nothing.
				if(!group.getSecRoles().contains(role))
				{
					mSecSvc.addRoleToGroup(group, role);
				}
			}
			else
			{
				// Removal edits the collection returned by getSecRoles and then calls storeGroup,
				// whereas adding goes through addRoleToGroup.
				if(group.getSecRoles().contains(role))
				{
					group.getSecRoles().remove(role);
					mSecSvc.storeGroup(group);
				}
			}

			// Runs even when nothing changed, so the flag and both notices follow every successful
			// call.
			mSecSvc.flagRolesUpdated();
			mSecSvc.notifyDataModified(NitroSecurityService.DataCategory.GROUP, group.getId());			
			mSecSvc.notifyDataModified(NitroSecurityService.DataCategory.ROLE, role.getId());
			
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

		// Group and role names are required, so parsing fails before process runs if either is
		// missing.
		Option groupnameOpt = new Option(GROUPNAME_ARG_FLAG, true, "Group Name");
		groupnameOpt.setArgName(GROUPNAME_ARG_FLAG);
		groupnameOpt.setArgs(1);
		groupnameOpt.setRequired(true);

		Option rolenameOpt = new Option(ROLENAME_ARG_FLAG, true, "Role Name");
		rolenameOpt.setArgName(ROLENAME_ARG_FLAG);
		rolenameOpt.setArgs(1);
		rolenameOpt.setRequired(true);

		Option removeOpt = new Option(REMOVE_ARG_FLAG, true, "Remove Group from Role?");
		removeOpt.setArgName(REMOVE_ARG_FLAG);
		// setArgs(0) makes remove a bare switch; process only checks whether it is present.
		removeOpt.setArgs(0);
		removeOpt.setRequired(false);

		options.addOption(groupnameOpt).addOption(rolenameOpt).addOption(removeOpt);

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
