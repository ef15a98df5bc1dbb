/*
 * Refreshes an already registered server by name, optionally overriding the dcm whitelist, and
 * answers with the log messages of that refresh.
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
 * Refreshes a registered Foglight 4 migration server
 */
public class RefreshMigrationServerCommand extends AbstractMigrationCommand
{	
	
	@Override
    protected CommandInvocationResponse processMigrationCommand(CommandLine cmdLine, Arguments inputFilesArguments,
                                                                Arguments outputFilesArguments) 
    throws Fgl4MigrationException, CommandException {
    	Fgl4Server server = getServerOption(cmdLine);
        boolean overrideDcmWhitelist = cmdLine.hasOption("F");
        assert(null != server);
        // The server object returned by the service replaces the one parsed from the options, so
        // the response shows the latest log of the refreshed state.
        server = this.mMigrationService.refreshFgl4Server(server.getServerName(), overrideDcmWhitelist);
        return new CommandInvocationResponse(server.getLatestLog().getLogMessages());
	}
	
	@Override
	public Options buildOptions() 
	{
		Options options = super.buildBasicOptions();

        // Constructed with no argument, so -F is a switch read only through hasOption.
        Option odwOpt = new Option("F", false, "Override the dcm whitelist");
        odwOpt.setArgName("force");
        odwOpt.setRequired(false);
        options.addOption(odwOpt);
        
        return options;
	}
}
