/*
 * Starts data collection for agents through the ManageAgentCommand flow. executeCommand asks the
 * agent service to start collection, then rejects agents that are inactive. checkAgentState
 * reports that the agent is done once it is collecting data, which the base class uses while
 * waiting.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;

/**
 * Start the agent(s).
 *
 */
public class StartAgentCommand extends ManageAgentCommand
{
    @Override
    protected boolean checkAgentState(Agent agent)
    {
        // Done when collecting data
        return agent.getIsCollectingData();
    }

    @Override
    protected String executeCommand(Agent agent) throws CommandException
    {
        // The start is requested first. The agent is then reloaded to read its current active
        // flag, so an inactive agent is reported after the request has already been sent.
        getAgentService().startDataCollection(agent.getId());
        // Reload the agent object
        agent = getAgentService().findById(agent.getId());
        if(!agent.getIsActive())
        {
            throw new CommandException("The agent " +
                                       getAgentNameForResponseMsg(agent) +
                                       " is inactive. This command will have" +
                                       " no effect until the " +
                                       "agent is activated.");
        }
        // Null means this agent adds no message to the response.
        return null;
    }
}
