/*
 * Removes agents through the agent service. Active agents are refused, deletable agents are
 * deleted, and all other agents are marked obsolete instead.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;

/**
 * Deletes agents
 */
public class DeleteAgentCommand extends ManageAgentCommand
{

  @Override
  protected boolean checkAgentState(Agent ag)
  {
    // Accepts every agent here; the active-state check is done in executeCommand, where it can
    // give the deactivate-first message.
    return true;
  }
  
  @Override
  protected String executeCommand(Agent ag) throws CommandException
  {
    if (ag.getIsActive())
    {
      throw new CommandException("The agent " + getAgentNameForResponseMsg(ag) +
        " is still active. Deactivate the agent before deleting it.");
    }
    
    if (ag.getIsDeletable())
    {
      getAgentService().delete(ag.getId());
    }
    else
    {
      // A non-deletable agent is not an error. It is marked obsolete and returns the same null
      // result as a deletion.
      getAgentService().markObsolete(ag.getId());
    }
    
    return null;
  }
  
}
