/*
 * Asks the agent service to stop an agent's data collection, then reloads the agent and fails if
 * it is inactive. The stop request has already been sent by then, so the error only tells the
 * caller it will not take effect until the agent is activated.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;

public class StopAgentCommand
    extends ManageAgentCommand
{
    /**
     * True when the agent is not collecting data, which is the state this command aims to produce.
     */
    protected boolean checkAgentState(Agent agent)
    {
        return !agent.getIsCollectingData();
    }

    protected String executeCommand(Agent agent) throws CommandException
    {
        getAgentService().stopDataCollection(agent.getId());
        // Reloads the agent so the active flag reflects the service's state after the stop request
        // rather than the copy passed in.
        agent = getAgentService().findById(agent.getId());
        if (!agent.getIsActive())
        {
            throw new CommandException(
                                            "The agent "
                                                    + getAgentNameForResponseMsg(agent)
                                                    + " is inactive. This command will have no effect until the "
                                                    + "agent is activated.");
        }
        // On success no response text is produced.
        return null;
    }
}
