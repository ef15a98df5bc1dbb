/*
 * Lists every selected agent with its host, ID, name, type, optional version and build, namespace,
 * adapter ID and status, one block per agent. All agents are selected by default. An empty
 * selection yields just a newline, because no empty check is made.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * List the agents.
 *
 */
public class ListAgentsCommand extends AgentCommand
{

    @Override
    protected boolean shouldSelectAllAgentsByDefault()
    {
        // We don't change anything, let's just select all
        return true;
    }

    @Override
    protected CommandInvocationResponse process(Collection<Agent> agents,
                                                CommandLine cmdLine) throws CommandException
    {
        StringBuffer response = new StringBuffer();
        // The leading newline starts the first block on a fresh line.
        response.append("\n");

        for (Agent agent : agents)
        {
            response.append("Host: ");
            response.append(agent.getHostname()).append('\n');
            response.append("ID: ");
            response.append(agent.getId()).append('\n');
            response.append("Name: ");
            response.append(agent.getName()).append('\n');
            response.append("Type: ");
            response.append(agent.getTypeId()).append('\n');
            // The version line is written only when a version exists. The build is appended in
            // parentheses only inside this branch, so a build without a version is never shown;
            // for example, "Version: 2.1 (Build: 305)".
            if (agent.getVersion() != null)
            {
                response.append("Version: ").append(agent.getVersion());
                if (agent.getBuild() != null)
                {
                    response.append(" (Build: ").append(agent.getBuild()).append(")");
                }
                response.append('\n');
            }
            response.append("Namespace: ");
            response.append(agent.getAgentNamespace()).append('\n');
            response.append("Adapter ID: ");
            response.append(agent.getAdapterId()).append('\n');
            response.append("Status: ");
            // Util.getStatus turns the active and collecting flags into one status text.
            response.append(Util.getStatus(agent.getIsActive(),
                                           agent.getIsCollectingData())).append('\n');
            // A dashed separator ends each agent block.
            response.append("------------------------------------").append('\n');
        }

        return new CommandInvocationResponse(response.toString());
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
