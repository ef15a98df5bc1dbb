/*
 * Narrows the remote clients picked by the parent command down to their agent package installers,
 * then hands that set to a subclass. process walks every installer of every client, keeps those
 * that pass the selectors built from the command line, and passes an unmodifiable collection to
 * processInstallers. The selector options are built once, when the class loads, into a shared
 * static list. buildOptions registers one command-line option per entry and
 * buildInstallerSelectors turns the parsed command line into selectors from the same list, so
 * options and selectors always match. Three more options (all installers, installer ID, installer
 * name) exist only when the advanced-options system property is true at class load.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPackageInstaller;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Command that runs on a collection of remote agent package installers
 */
public abstract class AgentInstallerCommand extends AgentClientCommand
{

  private static final String INSTALLER_ID_ARGUMENT_FLAG = "installerid";
  
  /**
   * Agent installer selectors
   */
  private static final boolean sUsingAdvancedInstallerOptions =
    Boolean.getBoolean("foglight.cmdline.advanced.agent.pkg.installer.options");
  /**
   * This field must stay below the flag field. Static fields are initialized in text order, and
   * buildSelectors reads the flag through isUsingAdvancedInstallerOptions, so moving this line
   * above it would always see false. Boolean.getBoolean returns true only when the named system
   * property equals "true", ignoring case, and it is read just once.
   */
  private static final Collection<SelectorOption<AgentPackageInstaller>> sSelectors =
    buildSelectors();
  
  /**
   * Builds a collection of package installer selector options
   */
  private static Collection<SelectorOption<AgentPackageInstaller>> buildSelectors()
  {
    // A capacity of 3 fits the basic OS name, OS version and architecture options. With advanced
    // options on, the list grows to six entries.
    Collection<SelectorOption<AgentPackageInstaller>> res = new ArrayList<SelectorOption<AgentPackageInstaller>>(3);
    res.add(
      new InstallerSelectorOption("osname", "OS name", 1,
        "Selects clients with the specified operating system name (may be a regular expression)",
        "getOSName", false));
    res.add(
      new InstallerSelectorOption("osversion", "OS version", 1,
        "Selects clients with the specified operating system version (may be a regular expression)",
        "getOSVersion", false));
    res.add(
      new InstallerSelectorOption("arch", "architecture", 1,
        "Selects clients with the specified platform architecture (may be a regular expression)",
        "getArchitecture", false));
    
    if (isUsingAdvancedInstallerOptions())
    {
      res.add(
        new AllSelectorOption<AgentPackageInstaller>("allinstallers",
          null, 0, "Selects all agent installers"));
      // This is the only installer option that passes true as the last argument, which marks getId
      // as the ID attribute.
      res.add(
        new InstallerSelectorOption(INSTALLER_ID_ARGUMENT_FLAG, "Agent installer ID", 1,
          "Selects the agent installers with the specified ID", "getId", true));
      res.add(
        new InstallerSelectorOption("installername", "name", 1,
          "Selects agent installers with the specified name (may be a regular expression)",
          "getName", false));
    }
    
    // The list is wrapped as unmodifiable because one static instance is shared by every command
    // object and every invocation.
    return Collections.unmodifiableCollection(res);
  }
  
  /**
   * Whether advanced agent package installer options are enabled in the command-line utility
   */
  protected static boolean isUsingAdvancedInstallerOptions()
  {
    return sUsingAdvancedInstallerOptions;
  }
  
  /**
   * Processes the selected agent package installers
   */
  protected abstract CommandInvocationResponse processInstallers(Collection<AgentPackageInstaller> installers,
    CommandLine cmdLine) throws CommandException;
  
  /**
   * Checks whether by default all installers should be selected
   */
  protected boolean shouldSelectAllInstallersByDefault(CommandLine cmdLine) throws CommandException
  {
    // The result is passed to isSelected for each installer, and it also turns off the
    // empty-selection check in process. An override returning false makes an empty installer set
    // an error.
    return true;
  }

  @Override
  protected final CommandInvocationResponse process(Collection<RemoteClient> clients, CommandLine cmdLine,
    Arguments inputFiles, Arguments outputFiles) throws CommandException
  {
    Collection<AgentPackageInstaller> installers = new ArrayList<AgentPackageInstaller>();
    Collection<Selector<AgentPackageInstaller>> selectors = buildInstallerSelectors(cmdLine);
    for (RemoteClient client : clients)
    {
      for (AgentPackageInstaller inst : client.getAgentPackageInstallers())
      {
        // This is evaluated again for every installer, and once more after the loop, so an
        // override that reads the command line is called many times per invocation.
        if (isSelected(selectors, inst, shouldSelectAllInstallersByDefault(cmdLine)))
          installers.add(inst);
      }
    }
    
    // An empty selection aborts only when the default is false. With the default true and no
    // matches, an empty collection still reaches processInstallers.
    if ((!shouldSelectAllInstallersByDefault(cmdLine)) && (installers.isEmpty()))
      throw new CommandException("No clients that can install agent packages are selected by current options");
    
    // Wrapping keeps subclasses from adding or removing installers in the collected list.
    return processInstallers(Collections.unmodifiableCollection(installers), cmdLine);
  }
  
  @Override
  public Options buildOptions()
  {
    Options options = super.buildOptions();
    
    for (SelectorOption selector : sSelectors)
      options.addOption(selector.buildOption());
    
    return options;
  }
  
  private static Collection<Selector<AgentPackageInstaller>> buildInstallerSelectors(CommandLine cmdLine)
    throws CommandException
  {
    // Selectors are rebuilt on each call because they depend on the parsed command line, while the
    // options list itself is static.
    Collection<Selector<AgentPackageInstaller>> res = new ArrayList<Selector<AgentPackageInstaller>>(sSelectors.size());
    
    for (SelectorOption<AgentPackageInstaller> option : sSelectors)
    {
      Selector<AgentPackageInstaller> selector = option.buildSelector(cmdLine);
      // A null from buildSelector is skipped, so the result may be empty when no selector was
      // produced.
      if (selector != null)
        res.add(selector);
    }
    
    return res;
  }
  
  private static class InstallerSelectorOption extends ReflectionSelectorOption<AgentPackageInstaller>
  {
    protected InstallerSelectorOption(String optionFlag, String optionArgName, int numOptionArgs,
      String optionDescription, String getterMethodName, boolean isIDAttribute)
    {
      // This fixes the target class to AgentPackageInstaller.class, so each entry in
      // buildSelectors needs only its flag, argument name, description and getter name.
      super(optionFlag, optionArgName, numOptionArgs, optionDescription, AgentPackageInstaller.class,
        getterMethodName, isIDAttribute);
    }
  }
  
}
