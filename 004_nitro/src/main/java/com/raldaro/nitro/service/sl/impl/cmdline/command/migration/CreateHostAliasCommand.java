/*
 * Registers a host-name alias that maps an old-server host name or IP address (-o) to a new host
 * name (-n) for one registered server, through registerHostNameMapping on the migration service.
 * The server name comes from -s or, when that is absent, from the single registered server. If
 * either host option is missing, the command returns usage text instead of throwing. A successful
 * registration returns an empty response.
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

public class CreateHostAliasCommand extends AbstractMigrationCommand {

    private static final String F4HOST_ARGUMENT_FLAG = "o";
    private static final String F4HOST_ARGUMENT_NAME = "oldhost";
    private static final String F5HOST_ARGUMENT_FLAG = "n";
    private static final String F5HOST_ARGUMENT_NAME = "newhost";

    private static final LogCategory CAT = LogCategory.getInstance(CreateHostAliasCommand.class);

    @Override
    protected CommandInvocationResponse processMigrationCommand(CommandLine cmdLine, Arguments inputFilesArguments,
                                                                Arguments outputFilesArguments)
            throws CommandException, Fgl4MigrationException {

        // Unlike getServerOption, this path does not look the name up, so the -s value is passed
        // to registerHostNameMapping exactly as typed.
        String serverName = cmdLine.getOptionValue(SERVER_ARGUMENT_FLAG);
        if (serverName == null) {
            serverName = super.getOnlyServerName();
        }

        String f4Host = cmdLine.getOptionValue(F4HOST_ARGUMENT_FLAG);
        String f5Host = cmdLine.getOptionValue(F5HOST_ARGUMENT_FLAG);
        // If either end of the alias is absent, usage for the full option set is rendered into a
        // string at width 80 with zero left and description padding, and returned after an error
        // line.
        if (f4Host == null || f5Host == null) {
            HelpFormatter formatter = new HelpFormatter();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            formatter.printHelp(pw, 80, "fglcmd -cmd migration:createhostalias <options>", null, buildOptions(), 0, 0, null);
            return new CommandInvocationResponse("Error: Missing mandatory options.\n\n" + sw.toString());
        }

        mMigrationService.registerHostNameMapping(serverName, f4Host, f5Host);

        // An empty response body signals success; any failure from the service surfaces as an
        // exception through process.
        return new CommandInvocationResponse("");
    }

    @Override
    public Options buildOptions() {
        // Starts from the -s set and adds -o and -n, both single-valued and marked required.
        Options options = super.buildBasicOptions();

        Option f4Host = new Option(F4HOST_ARGUMENT_FLAG, true, "Foglight 4 hostname or IP address");
        f4Host.setArgName(F4HOST_ARGUMENT_NAME);
        f4Host.setArgs(1);
        f4Host.setRequired(true);
        options.addOption(f4Host);

        Option f5Host = new Option(F5HOST_ARGUMENT_FLAG, true, "Foglight 5 hostname");
        f5Host.setArgName(F5HOST_ARGUMENT_NAME);
        f5Host.setArgs(1);
        f5Host.setRequired(true);
        options.addOption(f5Host);

        return options;
    }
}
