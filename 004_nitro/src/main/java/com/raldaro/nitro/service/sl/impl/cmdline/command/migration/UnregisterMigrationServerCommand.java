/*
 * Unregisters a migration server identified by -s and confirms it with the removed server's text
 * in the response.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.migration;

import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.migration.Fgl4Server;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Unregisters a Foglight 4 migration server
 */
public class UnregisterMigrationServerCommand extends AbstractMigrationCommand
{

	@Override
	protected CommandInvocationResponse processMigrationCommand(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments) throws Fgl4MigrationException, CommandException
	{
		String serverName = cmdLine.getOptionValue("s");
		if (serverName == null) 
		{
			// A missing name ends the command with a CommandException rather than a usage text,
			// unlike the register and alias commands.
			throw new CommandException("Server name has to be specified");
		}
		Fgl4Server server = mMigrationService.unregisterFgl4Server(serverName);
		// The message uses the Fgl4Server returned by the service, so its toString decides how the
		// server is named.
		return new CommandInvocationResponse(server.toString() + " has been unregistered.");
	}

	@Override
	public Options buildOptions() 
	{
		// A fresh Options object holds only -s, so none of the basic options apply to this
		// command.
		Options options = new Options();
		Option server = new Option("s", true, "Foglight 4 server name");
		server.setArgName("server");
		server.setArgs(1);
		server.setRequired(true);
		options.addOption(server);
		return options;
	}
}
