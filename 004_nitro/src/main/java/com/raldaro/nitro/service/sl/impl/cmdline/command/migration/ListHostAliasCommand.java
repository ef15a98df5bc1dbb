/*
 * Lists registered host aliases, optionally narrowed by server (-s) and old host (-o).
 * processMigrationCommand passes the raw option values to getHostMappings. That method copies the
 * service's mapping table into a TreeMap so the output is sorted by key, then filters on key text.
 * Keys are matched as "server : host" strings, so every filter depends on that exact " : "
 * separator. The header line is printed even when nothing matches.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.migration;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.migration.Fgl4MigrationException;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ListHostAliasCommand extends AbstractMigrationCommand {

    private static final String F4HOST_ARGUMENT_FLAG = "o";
    private static final String F4HOST_ARGUMENT_NAME = "oldhost";

    private static final LogCategory CAT = LogCategory.getInstance(ListHostAliasCommand.class);

    @Override
    protected CommandInvocationResponse processMigrationCommand(CommandLine cmdLine, Arguments inputFilesArguments,
                                                                Arguments outputFilesArguments)
            throws CommandException, Fgl4MigrationException {

        // Unlike most migration commands, there is no single-server fallback here: without -s,
        // aliases for all servers are listed.
        String serverName = cmdLine.getOptionValue(SERVER_ARGUMENT_FLAG);
        String f4Host = cmdLine.getOptionValue(F4HOST_ARGUMENT_FLAG);

        String res = getHostMappings(serverName, f4Host);

        return new CommandInvocationResponse(res);
    }

    /**
     * @param serverNameFilter null value means no filter for this parameter
     * @param hostNameFilter null value means no filter for this parameter
     * @return the listing of the matching host aliases
     */
    protected String getHostMappings(String serverNameFilter, String hostNameFilter) {
        StringBuilder sb = new StringBuilder();
        sb.append("Registered host aliases:\n");
        // Copying into a TreeMap sorts entries by key, so the listing is alphabetical by "server :
        // host", and filtering never touches the service's own map.
        Map<String, String> mappings = new TreeMap<String, String>(mMigrationService.getHostNameMappings());
        if (serverNameFilter != null) {
            if (hostNameFilter != null) {
                // With both filters a single exact lookup is made; for example -s srv1 -o hostA
                // looks up "srv1 : hostA" and prints at most one line.
                String f5Host = mappings.get(serverNameFilter + " : " + hostNameFilter);
                if (f5Host != null) {
                    sb.append("\t")
                      .append(serverNameFilter + " : " + hostNameFilter)
                      .append(" => ")
                      .append(f5Host)
                      .append("\n");
                }
            }
            else {
                // ignore hostNameFilter
                for (Map.Entry<String, String> e : mappings.entrySet()) {
                    String key = e.getKey();
                    String val = e.getValue();
                    // The prefix includes the separator, so server "srv1" matches "srv1 : hostA"
                    // but not "srv10 : hostA"; entries with null values are skipped.
                    if (key.startsWith(serverNameFilter + " : ") && val != null) {
                        sb.append("\t")
                          .append(key)
                          .append(" => ")
                          .append(val)
                          .append("\n");
                    }
                }
            }
        }
        else {
            // ignore both serverNameFilter and hostNameFilter
            for (Map.Entry<String, String> e : mappings.entrySet()) {
                String key = e.getKey();
                String val = e.getValue();
                // Null values are skipped here as well, so a key mapped to null never appears in
                // any listing.
                if (val != null) {
                    sb.append("\t")
                      .append(key)
                      .append(" => ")
                      .append(val)
                      .append("\n");
                }
            }
        }

        return sb.toString();
    }

    @Override
    public Options buildOptions() {
        // -o is optional here, unlike in CreateHostAliasCommand.
        Options options = super.buildBasicOptions();

        Option f4Host = new Option(F4HOST_ARGUMENT_FLAG, true, "Foglight 4 hostname or IP address");
        f4Host.setArgName(F4HOST_ARGUMENT_NAME);
        f4Host.setArgs(1);
        f4Host.setRequired(false);
        options.addOption(f4Host);

        return options;
    }
}
