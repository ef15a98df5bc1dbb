/*
 * Installs the selected agent packages through their installers using the remote agent management
 * service, or in -test mode only lists what would be installed. It tightens both selection stages
 * of its parents: packages are never selected by default, and installers are selected by default
 * only when client selectors exist. Unless -force or -test is given, more than one package in
 * total is refused. Each package is tried on its own; if any failed, the failures and the success
 * messages are thrown together in one exception, otherwise the success messages form the response.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPackageInstaller;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Deploys agent package onto the client
 */
public class DeployAgentCommand extends AgentPackageCommand
{
  
  private static final LogCategory CAT = LogCategory.getInstance(DeployAgentCommand.class);
  
  private static final String TEST_ARGUMENT_FLAG = "test";
  private static final String FORCE_ARGUMENT_FLAG = "force";
  
  @Override
  protected boolean shouldSelectAllInstallersByDefault(CommandLine cmdLine) throws CommandException
  {
    // For example, with no client selectors this returns false. An empty installer selection then
    // makes AgentInstallerCommand.process throw instead of going on with nothing to do.
    return (AgentClientCommand.buildSelectors(cmdLine).size() > 0);
  }

  @Override
  protected boolean shouldSelectAllPackagesByDefault()
  {
    // False means each selected installer must have at least one matching package, or
    // processInstallers throws before anything is deployed.
    return false;
  }
  
  @Override
  public Options buildOptions()
  {
    Options options = super.buildOptions();
    
    options.addOption(buildOption(TEST_ARGUMENT_FLAG, false, null, 0,
      "Run the command in test mode, do not actually deploy anything"));
    options.addOption(buildOption(FORCE_ARGUMENT_FLAG, false, null, 0,
      "Process all selected clients and packages"));
    
    return options;
  }

  @Override
  protected CommandInvocationResponse processPackages(Collection<PackageContainer> packages,
    CommandLine cmdLine) throws CommandException
  {
    boolean testRun = cmdLine.hasOption(TEST_ARGUMENT_FLAG);
    // Test mode implies force, so a test run lists every selected package instead of stopping at
    // the count check.
    boolean force = cmdLine.hasOption(FORCE_ARGUMENT_FLAG) || testRun;

    if (!force)
    {
      // Packages are counted across all installers. One package on each of two installers gives a
      // count of 2, which is refused.
      int count = 0;
      for (PackageContainer pc : packages)
        count += pc.getPackages().size();
      
      if (count > 1)
      {
        throw new CommandException("More than one package is selected to be installed; use the -" +
          FORCE_ARGUMENT_FLAG + " option to apply this command to all of them. " +
          "The -" + TEST_ARGUMENT_FLAG + " option could be used to check what this command would " +
          "do without actually performing any package deployment.");
      }
    }

    Collection<String> errorMsgs = new LinkedList<String>();
    Collection<String> messages = new LinkedList<String>();
    
    if (testRun)
    {
      messages.add("This command is running in test mode. No packages will be deployed.");
      messages.add("The following lines show what would be deployed if the command were " +
        "running without the -" + TEST_ARGUMENT_FLAG + " option.");
    }
    
    for (PackageContainer pc : packages)
    {
      for (InstallerInfoSL pkg : pc.getPackages())
      {
        try
        {
          if (testRun)
          {
            messages.add("Package " + pkg.getId() + " would be deployed on " +
              pc.getInstaller().getRemoteClient().getId());
          }
          else
          {
            // Only successful deployments add a message; a failure arrives as a CommandException
            // below.
            String msg = processInstaller(pkg, pc.getInstaller());
            if (msg != null)
              messages.add(msg);
          }
        }
        catch (CommandException ex)
        {
          // The exception is only logged here; its message is carried to the caller through
          // errorMsgs.
          CAT.ignoreException("Adding to combined error response msg: " + ex, ex);
          errorMsgs.add(ex.getMessage());
        }
      } // for each package
      
    } // for each installer
    
    // Errors come first, with the success lines appended after them, so the thrown exception also
    // reports which packages did install.
    if (errorMsgs.size() != 0)
    {
      errorMsgs.addAll(messages);
      throw new CommandException(concatMessages(errorMsgs));
    }
    else
    {
      // With no packages selected and no errors, the response text is empty.
      return new CommandInvocationResponse(concatMessages(messages));
    }
  }
  
  /**
   * Turns every failure type into a CommandException that names the package and the client. The
   * specific catches must stay ahead of the catch-all Exception, or they would never be reached.
   */
  private String processInstaller(InstallerInfoSL pkg, AgentPackageInstaller inst)
    throws CommandException
  {
    try
    {
      getRemoteAgentManagementService().installAgentPackage(inst.getId(), pkg.getId());
    }
    catch (IOException ex)
    {
      throw new CommandException("Remote installation failed: " + ex.getMessage(), ex);
    }
    catch (RemoteAgentManagementService.IncompatiblePackageException ex)
    {
      throw new CommandException("The package " + pkg.getId() + " cannot be deployed on " +
        inst.getRemoteClient().getId() + ": " + ex.getMessage(), ex);
    }
    catch (RemoteAgentManagementService.InstallationException ex)
    {
      throw new CommandException("The package " + pkg.getId() + " failed to deploy on " +
        inst.getRemoteClient().getId() + ": " + ex.getMessage(), ex);
    }
    catch (Exception ex)
    {
      // toString is used rather than getMessage, so the class name of an unexpected exception
      // appears in the text.
      throw new CommandException("The package " + pkg.getId() + " failed to deploy on " +
        inst.getRemoteClient().getId() + ": " + ex.toString(), ex);
    }
    
    return "Successfully installed package " + pkg.getId() + " on " +
      inst.getRemoteClient().getId();
  }
  
  /**
   * Each message is printed on its own line using the platform line separator. Closing the
   * PrintWriter flushes it into the StringWriter before the text is read.
   */
  private static String concatMessages(Collection<String> messages)
  {
    StringWriter wr = new StringWriter();
    PrintWriter pw = new PrintWriter(wr);
    for (String message : messages)
      pw.println(message);
    pw.close();
    return wr.toString();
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
