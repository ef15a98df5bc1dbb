/*
 * Downloads one named log file from a single selected remote client into the local file given by
 * output-file argument "f". The remote path comes from -log, or failing that from the older
 * agent_file option, in which case a deprecation note becomes the response text.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class GetAgentLogCommand extends AgentClientCommand 
{
  /**
   * Read only as a fallback when -log is absent; buildOptions here registers only the log option.
   */
  private static final String DEPRECATED_AGENT_FILE_ARGUMENT_FLAG = "agent_file";
  private static final String LOG_ARGUMENT_FLAG = "log";

  @Override
  protected CommandInvocationResponse process(Collection<RemoteClient> clients,
      CommandLine cmdLine, Arguments inputFiles, Arguments outputFiles)
      throws CommandException {
    // A client count other than one returns an ordinary response rather than throwing. For
    // example, selecting none gives "...selected 0 clients".
    if (clients.size() > 1 ||clients.isEmpty())
      return new CommandInvocationResponse(
          "This command requires exactly one client to be selected (" +
              "current options selected " + clients.size() + " clients" +
          ")");
    else {
      RemoteClient client = clients.iterator().next();

      String msg = "";
      String log = cmdLine.getOptionValue(LOG_ARGUMENT_FLAG);
      // -log takes precedence; agent_file is consulted only when -log is missing, and an error is
      // thrown if both are missing.
      if (log == null) {
        log = cmdLine.getOptionValue(DEPRECATED_AGENT_FILE_ARGUMENT_FLAG);
        if (log == null) {
          throw new CommandException("Please specify logile.");
        }
        msg = DEPRECATED_AGENT_FILE_ARGUMENT_FLAG + " is a deprecated option - use " + LOG_ARGUMENT_FLAG + " instead.";
      }

      // The destination is the first value of argument "f"; java.io.File resolves a relative path
      // against the working directory.
      File exportFile = new File(outputFiles.getArgument("f").getFirstValue());

      try {
        getRemoteAgentManagementService().downloadClientFile(client.getId(), log, exportFile);
      } catch (IOException e) {
        // The IOException message is kept as the command error, and the cause is attached.
        throw new CommandException(e.getMessage(), e);
      }
      return new CommandInvocationResponse(msg);
    }
  }
  
  @Override
  public Options buildOptions()
  {
    Options options = super.buildOptions();
    options.addOption(buildOption(LOG_ARGUMENT_FLAG, true, "remote log file name", 1,
      "Path to log file on the remote client"));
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
    // Output file options are supplied here because process reads its destination from argument
    // "f".
    return buildOutputFileParamOptions();
  }
}
