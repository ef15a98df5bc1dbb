/*
 * Lists migration items and their status for one named server or, when -s is absent, for every
 * registered server. Before listing, each server is refreshed with update, and its configuration
 * is saved when update returns true. The -F flag is passed to update as the DCM whitelist
 * override. When all servers are listed, item lines are indented under a header for each server. A
 * single named server prints its items flush left.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.migration;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.migration.Fgl4MigrationItem;
import com.raldaro.nitro.service.migration.Fgl4Server;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ListMigrationItemCommand extends AbstractMigrationCommand {

    private static final LogCategory CAT = LogCategory.getInstance(ListMigrationItemCommand.class);

    @Override
    protected CommandInvocationResponse processMigrationCommand(CommandLine cmdLine, Arguments inputFilesArguments,
                                                                Arguments outputFilesArguments)
            throws CommandException, Fgl4MigrationException {
        String serverName = cmdLine.getOptionValue(SERVER_ARGUMENT_FLAG);
        StringBuffer response = new StringBuffer();
        // Here -F is a plain boolean switch meaning override the DCM whitelist; it is not the
        // force option used by the task commands.
        boolean overrideDcmWhitelist = cmdLine.hasOption(FORCE_ARGUMENT_FLAG);
        if (serverName == null) {
            Collection<Fgl4Server> servers = mMigrationService.getRegisteredServers();
            // With no servers registered, an informational message replaces the listing and
            // nothing is refreshed.
            if (servers.size() == 0) {
                return new CommandInvocationResponse("Information: There is no registered Foglight 4 server for migration.");
            }
            for (Fgl4Server server : servers) {
                response.append(server).append("\n");
                addServerItemStatus(server.getServerName(), response, true, overrideDcmWhitelist);
            }
        }
        else {
            // The named server is not checked here; addServerItemStatus writes a "has not been
            // registered" line into the response instead of throwing.
            addServerItemStatus(serverName, response, false, overrideDcmWhitelist);
        }
        return new CommandInvocationResponse(response.toString());
    }

    private void addServerItemStatus(String serverName, StringBuffer response, boolean indent, boolean overrideDcmWhitelist)
    throws Fgl4MigrationException {
        Fgl4Server server = mMigrationService.getRegisteredServer(serverName);
        if (server == null) {
            response.append("server ").append(serverName).append(" has not been registered");
        }
        else {
            try {
                // saveConfig runs only when update returns true, so a server that update reports
                // as unchanged is not saved again.
                if (server.update(overrideDcmWhitelist)) {
                    server.saveConfig();
                }
            } catch (SQLException e) {
                CAT.log("failToUpdateFgl4Server", server.getItemName(), e);
            }

            List<Fgl4MigrationItem> items = mMigrationService.getMigrationItems(serverName);
            for (Fgl4MigrationItem item : items) {
                StringBuffer status = new StringBuffer();
                status.append(item)
                    .append(" : ")
                    .append(item.getMigrationStatus());
                if (indent) {
                    // Indented mode puts a tab before the line and after every newline inside the
                    // status text, so multi-line statuses stay under their server; for example "a
                    // : x\ny" becomes "\ta : x\n\ty".
                    response.append("\t")
                            .append(status.toString().replace("\n", "\n\t"));
                } else {
                    response.append(status.toString());
                }
                response.append("\n");
            }
        }

    }

    @Override
    public Options buildOptions() {
        // super.buildOptions yields just the -s set; -F is added as a switch that takes no value.
        Options opts = super.buildOptions();
        Option odwOpt = new Option(FORCE_ARGUMENT_FLAG, false, "Override the dcm whitelist");
        odwOpt.setArgName(FORCE_ARGUMENT_NAME);
        odwOpt.setRequired(false);
        opts.addOption(odwOpt);
        return opts;
    }
}
