/*
 * Builds a text report of state and logs for the migration items chosen by -agent and -dcm. If no
 * items are chosen, it reports on the server itself. Items are selected by
 * getMigrationItemOptions. Each item writes its own text through dumpState and then dumpLatestLog
 * or dumpAllLogs, all captured in memory and appended after any lookup warnings.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.migration;

import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.migration.Fgl4MigrationItem;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.LinkedHashSet;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * dumps the state and the latest (or all) migration logs of a set of migration items based on input
 */
public class GetMigrationLogCommand extends AbstractMigrationCommand {

    /**
     * -a takes no value and switches every item from its latest log to all of its logs.
     */
    private static final String GET_ALL_LOG_ARGUMENT_FLAG = "a";
    private static final String GET_ALL_ARGUMENT_NAME = "all";

    @Override
    protected CommandInvocationResponse processMigrationCommand(CommandLine cmdLine, Arguments inputFilesArguments,
                                                                Arguments outputFilesArguments)
            throws CommandException, Fgl4MigrationException {

        StringBuffer response = new StringBuffer();
        LinkedHashSet<Fgl4MigrationItem> migratedSet = getMigrationItemOptions(cmdLine, response);
        if (migratedSet.isEmpty()) {
            // With no -agent or -dcm matches, the selected server is dumped instead, since it is
            // itself a migration item; warnings for unmatched names stay at the top of the
            // response.
            migratedSet.add(getServerOption(cmdLine));
        }

        // Items print to a PrintStream backed by an in-memory buffer, and both the stream and the
        // later toString use the platform default charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        for (Fgl4MigrationItem item : migratedSet) {
            // Each item section begins with a blank line and a "=========" separator line.
            ps.println();
            ps.println("=========");
            item.dumpState(ps);

            if (cmdLine.hasOption(GET_ALL_LOG_ARGUMENT_FLAG)) {
                item.dumpAllLogs(ps);
            }
            else {
                item.dumpLatestLog(ps);
            }
        }
        // Flushing and closing before reading the buffer ensures every byte written by the items
        // is in baos when it is converted.
        ps.flush();
        ps.close();

        response.append(baos.toString());

        return new CommandInvocationResponse(response.toString());
    }

    @Override
    public Options buildOptions() {
        Options options = buildItemOptions();

        Option allOpt = new Option(GET_ALL_LOG_ARGUMENT_FLAG, true, "Get logs for all tasks on the item");
        allOpt.setArgName(GET_ALL_ARGUMENT_NAME);
        allOpt.setArgs(0);
        allOpt.setRequired(false);
        options.addOption(allOpt);

        return options;
    }

}
