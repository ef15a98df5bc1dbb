/*
 * Writes a text block for each selected remote client: ID, display name, adapter, optional client
 * version and build, host name, and optional OS details, followed by a blank line. There is no
 * empty check, so an empty selection gives an empty string rather than a message.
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
 * View a list of Agent Host Services that are available for communication.
 */
public class ListClientsCommand extends AgentClientCommand
{
    @Override
    protected CommandInvocationResponse process(Collection<RemoteClient> clients, CommandLine cmdLine,
            Arguments inputFiles, Arguments outputFiles) throws CommandException
    {
        StringWriter wr = new StringWriter();
        PrintWriter pr = new PrintWriter(wr);

        for (RemoteClient client : clients)
        {
            // Client info
            pr.print("Client ID: ");
            pr.println(client.getId());
            pr.print("Client Name: ");
            pr.println(client.getDisplayName());
            pr.print("Adapter ID: ");
            pr.println(client.getAdapterName());
            // The version line appears only with a version. The build ID is added in parentheses
            // only inside it; for example, "Client Version: 3.0 (117)".
            if (client.getClientVersion() != null)
            {
                pr.print("Client Version: ");
                pr.print(client.getClientVersion());
                if (client.getClientBuildId() != null)
                {
                    pr.print(" (");
                    pr.print(client.getClientBuildId());
                    pr.print(")");
                }
                pr.println();
            }
            pr.print("Host Name: ");
            pr.println(client.getHostName());
            // The OS line needs an OS name. The version and architecture are added to it only when
            // present; for example, "OS: Linux 5.4 (x86_64)".
            if (client.getOSName() != null)
            {
                pr.print("OS: ");
                pr.print(client.getOSName());
                if (client.getOSVersion() != null)
                {
                    pr.print(" ");
                    pr.print(client.getOSVersion());
                }
                if (client.getArchitecture() != null)
                {
                    pr.print(" (");
                    pr.print(client.getArchitecture());
                    pr.print(")");
                }
                pr.println();
            }
            // New Line
            pr.println();
        }

        // Closing flushes the PrintWriter before the StringWriter's text is returned.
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
