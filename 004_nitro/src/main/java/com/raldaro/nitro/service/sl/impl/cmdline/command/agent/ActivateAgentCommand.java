/*
 * Activates an agent through the agent service and reports the agent's active flag as its state
 * check; an agent that cannot be activated is rejected with a CommandException.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;

public class ActivateAgentCommand extends ManageAgentCommand {
  @Override
  protected boolean checkAgentState(Agent agent) {
    return agent.getIsActive();
  }

  @Override
  protected String executeCommand(Agent agent) throws CommandException {
    // This check runs before the service call, so activate is never invoked for an agent that
    // reports it cannot be activated.
    if (!agent.getIsActivateable()) {
      throw new CommandException("Agent is not activatable: " + getAgentNameForResponseMsg(agent));
    }
    getAgentService().activate(agent.getId());
    return null;
  }
}
