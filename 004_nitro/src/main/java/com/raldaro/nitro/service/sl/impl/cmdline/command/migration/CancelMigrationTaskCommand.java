/*
 * Cancels the scheduled tasks of the agent instances and DCMs named by -agent and -dcm on the
 * selected server, waits, then reports each item's migration status. Item resolution and server
 * lookup come from AbstractMigrationCommand. Missing-name warnings go into the same buffer as the
 * final report.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.migration;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.migration.Fgl4MigrationItem;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.util.LinkedHashSet;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class CancelMigrationTaskCommand extends AbstractMigrationCommand {
    private static final LogCategory CAT = LogCategory.getInstance(CancelMigrationTaskCommand.class);

    @Override
    protected CommandInvocationResponse processMigrationCommand(CommandLine cmdLine, Arguments inputFilesArguments,
                                                                Arguments outputFilesArguments)
            throws CommandException, Fgl4MigrationException {
        
        // Lookup warnings are written into this buffer first, so they come before either the
        // empty-selection message or the status lines.
        StringBuffer response = new StringBuffer();
        LinkedHashSet<Fgl4MigrationItem> migratedSet = getMigrationItemOptions(cmdLine, response);
        if (migratedSet.isEmpty()) {
            response.append("No migration item specified");
        } else {
            for (Fgl4MigrationItem item : migratedSet) {
                // Cancellation is requested one item at a time by server name and item name, and
                // the server is resolved again for each item.
                mMigrationService.cancelScheduledTasks(getServerOption(cmdLine).getServerName(), item.getItemName());
            }
            // wait for the cancellation to complete
            try {
                // The pause is a fixed 10 * 1000 = 10,000 ms however many items were cancelled; an
                // interrupt cuts it short and processing continues.
                Thread.sleep(10 * 1000L);
            } catch (InterruptedException e) {
                CAT.ignoreException("Ignore the exception", e);
            }
            
            for (Fgl4MigrationItem item : migratedSet) {
                // Each line is the item's string form followed directly by its status, with no
                // separator between them.
                response.append(item)
                    .append(item.getMigrationStatus())
                    .append("\n");
            }
        }
        return new CommandInvocationResponse(response.toString());
    }

    @Override
    public Options buildOptions() {
        // Uses the -s, -agent and -dcm item option set.
        return buildItemOptions();
    }

}
