/*
 * Deactivates each agent passed in by ManageAgentCommand through the agent service, refusing any
 * agent whose getIsActivateable flag is false.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;

/**
 * Deactivates agents
 */
public class DeactivateAgentCommand extends ManageAgentCommand
{

  @Override
  protected boolean checkAgentState(Agent ag)
  {
    // Returns true for agents that are already inactive.
    return (!ag.getIsActive());
  }
  
  @Override
  protected String executeCommand(Agent ag) throws CommandException
  {
    if (!ag.getIsActivateable())
      throw new CommandException("Agent is not deactivatable: " +
        getAgentNameForResponseMsg(ag));
    
    getAgentService().deactivate(ag.getId());
    return null;
  }
  
}
