/*
 * Builds a text report of the log files that can be fetched from the selected remote clients.
 * buildOptions adds a "force" flag to the base options, and process reads it to refuse more than
 * one client unless the flag is given. For each client, process prints the client's ID, name and
 * host, then the count and names of the log files returned by the remote agent management service.
 * Input and output file options are turned off by returning null.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * View a list of log files that can be retrived from remote clients.
 */
public class ListAgentLogFilesCommand extends AgentClientCommand
{
    private static final String FORCE_ARGUMENT_FLAG = "force";

    @Override
    public Options buildOptions()
    {
        Options options = super.buildOptions();
        // The flag takes no value; process only checks whether it is present.
        options.addOption(buildOption(FORCE_ARGUMENT_FLAG, false, null, 0,
                "Retrieve log file names from all selected clients"));
        return options;
    }

    @Override
    protected CommandInvocationResponse process(Collection<RemoteClient> clients, CommandLine cmdLine,
            Arguments inputFiles, Arguments outputFiles) throws CommandException
    {
        // An empty selection returns a message rather than an error, and this check runs before
        // the force check.
        if (clients.isEmpty())
        {
            return new CommandInvocationResponse("No clients were found.");
        }
        boolean force = cmdLine.hasOption(FORCE_ARGUMENT_FLAG);
        // Two clients without -force throw here, while a single client passes without the flag.
        if (!force && clients.size() > 1)
        {
            throw new CommandException("More than one client is selected; use the -"
                    + FORCE_ARGUMENT_FLAG + " option to apply this command to all of them.");
        }

        StringWriter wr = new StringWriter();
        PrintWriter pr = new PrintWriter(wr);
        // Used to put a blank line between client blocks but not before the first one.
        boolean first = true;

        for (RemoteClient client : clients)
        {
            // New Line
            if (!first)
            {
                pr.println();
            }
            first = false;

            // Client info
            pr.print("Client ID: ");
            pr.println(client.getId());
            pr.print("Client Name: ");
            pr.println(client.getDisplayName());
            pr.print("Host Name: ");
            pr.println(client.getHostName());

            // Get log files
            Collection<String> logs = getRemoteAgentManagementService().listAllClientLogFiles(client.getId());
            // The count and each file name are indented with a tab so they read as part of the
            // client block above.
            pr.print("\t");
            pr.print(logs.size());
            pr.println(" log files found.");
            for (String log : logs)
            {
                pr.print("\t");
                pr.println(log);
            }
        }

        // Closing flushes the PrintWriter, so the StringWriter holds the full text before it is
        // read.
        pr.close();
        return new CommandInvocationResponse(wr.toString());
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
}
