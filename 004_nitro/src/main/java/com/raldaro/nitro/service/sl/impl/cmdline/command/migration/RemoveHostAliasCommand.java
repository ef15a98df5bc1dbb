/*
 * Removes the mapping for an old host name from a registered migration server. The server comes
 * from -s or, when -s is absent, from getOnlyServerName, and the host comes from -o. A missing
 * host yields the usage text instead of a call to the service.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.migration;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Removes a Foglight 4 host name alias from a migration server
 */
public class RemoveHostAliasCommand extends AbstractMigrationCommand
{

	private static final String F4HOST_ARGUMENT_FLAG = "o";
	private static final String F4HOST_ARGUMENT_NAME = "oldhost";
    private static final LogCategory CAT = LogCategory.getInstance(RemoveHostAliasCommand.class);

	@Override
	protected CommandInvocationResponse processMigrationCommand(CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments) throws CommandException, Fgl4MigrationException
	{
		String serverName = cmdLine.getOptionValue("s");
	    if(serverName == null)
	    {
	        serverName = super.getOnlyServerName();
	    }
        String f4Host = cmdLine.getOptionValue(F4HOST_ARGUMENT_FLAG);
        
		/*
		 * validate the input and display help for missing/invalid options
		 */
		if(f4Host == null)
		{
			HelpFormatter formatter = new HelpFormatter();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			formatter.printHelp(pw, 80, "fglcmd -cmd migration:removehostalias <options>", null, buildOptions(), 0,0, null);
			return new CommandInvocationResponse("Error: Missing mandatory options.\n\n" + sw.toString());
		}

		// Success is signalled by an empty response text; anything the service throws propagates.
		this.mMigrationService.unregisterHostNameMapping(serverName, f4Host);
		return new CommandInvocationResponse("");
	}

	@Override
	public Options buildOptions()
	{
		Options options = super.buildBasicOptions(); 
		Option f4Host = new Option(F4HOST_ARGUMENT_FLAG, true, "Foglight 4 hostname or IP address");
		f4Host.setArgName(F4HOST_ARGUMENT_NAME);
		f4Host.setArgs(1);
	    // Required at parse level, so commons-cli parsing against these options rejects a command
	    // line without -o.
	    f4Host.setRequired(true);
		options.addOption(f4Host);
		return options;
	}
}
