/*
 * Lists the agent types found installed on each selected remote client. For each client it writes
 * the ID and display name, then the types returned by findInstalledAgentTypes for that client ID.
 * An empty selection returns a message, and there is no limit on how many clients can be listed.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Displays a list of agent types that have package installers available by client.
 */
public class ListAgentTypesByHostCommand extends AgentClientCommand
{
    @Override
    protected CommandInvocationResponse process(Collection<RemoteClient> clients,
                                                CommandLine cmdLine, 
                                                Arguments inputFiles, 
                                                Arguments outputFiles) throws CommandException
    {
        // Returns a message instead of an empty report when no clients are selected.
        if(clients.isEmpty())
        {
            return new CommandInvocationResponse("No clients were found.");
        }
        
        StringBuffer response = new StringBuffer();
        // The report starts with a newline, so the first block begins on a fresh line.
        response.append("\n");
       
        for ( RemoteClient client : clients )
        {
            response.append("Client ID: ");
            response.append(client.getId()).append('\n');
            response.append("Client Name: ");
            response.append(client.getDisplayName()).append('\n');
            response.append("Agent Types: ").append('\n');
            
            // Makes one remote service call per client. Each type is indented two spaces, and a
            // client with no types still gets its header and separator.
            for (String agentType : getRemoteAgentManagementService().findInstalledAgentTypes(client.getId()))
            {
                response.append("  ").append(agentType).append('\n');
            }
            response.append("------------------------------------").append('\n');
        }
        
        return new CommandInvocationResponse(response.toString());
    }
    
    /**
     * This command reads and writes no files.
     */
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
