/*
 * Asks the remote agent management service to create an agent of the type given by -type on each
 * selected client, passing -name as a name hint. Selecting more than one client is refused unless
 * -force is given. With -nowait the asynchronous initializer is called instead of the blocking
 * one. A failure on one client does not stop the loop: errors are collected and thrown together as
 * one CommandException after every client has been tried.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Creates agent instances
 */
public class CreateAgentInstanceCommand extends AgentClientCommand
{
  
  private static final LogCategory CAT = LogCategory.getInstance(CreateAgentInstanceCommand.class);
  
  private static final String AGENT_TYPE_FLAG = "type";
  private static final String AGENT_NAME_FLAG = "name";
  private static final String FORCE_ARGUMENT_FLAG = "force";
  private static final String NOWAIT_ARGUMENT_FLAG = "nowait";
  
  @Override
  protected boolean shouldSelectAllClientsByDefault()
  {
    // Overridden to false, which turns off the parent's default of selecting all clients.
    return false;
  }

  @Override
  protected CommandInvocationResponse process(Collection<RemoteClient> clients, CommandLine cmdLine,
    Arguments inputFiles, Arguments outputFiles) throws CommandException
  {
    boolean force = cmdLine.hasOption(FORCE_ARGUMENT_FLAG);
    // For example, two selected clients without -force throw here, before any agent is created.
    // With zero clients the loop does nothing and an empty response comes back.
    if ((!force) && (clients.size() > 1))
      throw new CommandException("More than one client is selected; use the -" + FORCE_ARGUMENT_FLAG +
        " option to apply this command to all of them.");

    boolean nowait = cmdLine.hasOption(NOWAIT_ARGUMENT_FLAG);
    // commons-cli returns null for an absent option, and that null is passed to the service
    // unchanged for both the type and the name hint.
    String agentType = cmdLine.getOptionValue(AGENT_TYPE_FLAG);
    String nameHint = cmdLine.getOptionValue(AGENT_NAME_FLAG);
    
    Collection<String> errorMsgs = new LinkedList<String>();
    
    for (RemoteClient client : clients)
    {
      // Catching every Exception per client lets the remaining clients still be processed.
      try
      {
        if (nowait)
        {
          getRemoteAgentManagementService().initializeAgentAsync(client.getId(),
            agentType, nameHint);
        }
        else
        {
          getRemoteAgentManagementService().initializeAgent(client.getId(),
            agentType, nameHint);
        }
      }
      catch (Exception ex)
      {
        // The exception is only logged here; its text is carried to the caller through errorMsgs.
        CAT.ignoreException("Adding to combined error response msg: " + ex, ex);
        errorMsgs.add("Failed to create agent on client " + client.getId() + ", type: " +
          agentType + ", name: " + nameHint + ": " + ex);
      }
    } // for each client
    
    // Any single failure makes the whole command fail. Agents already created on other clients are
    // left in place.
    if (errorMsgs.size() != 0)
      throw new CommandException(concatMessages(errorMsgs));
    
    return new CommandInvocationResponse("");
  }
  
  private static String concatMessages(Collection<String> messages)
  {
    // Each message is printed on its own line using the platform line separator. Closing the
    // PrintWriter flushes it into the StringWriter before the text is read.
    StringWriter wr = new StringWriter();
    PrintWriter pw = new PrintWriter(wr);
    for (String message : messages)
      pw.println(message);
    pw.close();
    return wr.toString();
  }
  
  @Override
  public Options buildOptions()
  {
    Options options = super.buildOptions();
    
    options.addOption(buildOption(AGENT_TYPE_FLAG, true, "agent type", 1,
      "The type of the agent to be created"));
    options.addOption(buildOption(AGENT_NAME_FLAG, true, "name", 1,
      "A hint for the name the agent to be created"));
    options.addOption(buildOption(FORCE_ARGUMENT_FLAG, false, null, 0,
      "Process all selected clients"));
    options.addOption(buildOption(NOWAIT_ARGUMENT_FLAG, false, "", 0,
      "Do not wait for clients to finish processing this command"));
    
    return options;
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
