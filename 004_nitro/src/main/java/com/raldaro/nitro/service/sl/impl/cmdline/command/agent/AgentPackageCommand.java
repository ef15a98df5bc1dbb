/*
 * Adds a second selection stage under AgentInstallerCommand. For every selected installer it asks
 * the remote agent management service which agent packages that installer can take, keeps those
 * that match the package selectors from the command line, and passes installer/package pairs to
 * processPackages. processInstallers is final, so subclasses hook in only through processPackages
 * and shouldSelectAllPackagesByDefault. One static list of package selector options is shared by
 * buildOptions, which registers them along with the platform-check switch, and by
 * buildPackageSelectors. PackageContainer pairs each installer with its own unmodifiable package
 * list.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentPackageInstaller;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.installer.InstallerInfoSL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * A command that operates on a collection of agent packages
 */
public abstract class AgentPackageCommand extends AgentInstallerCommand
{
  
  /**
   * When this flag is present, true is passed as the second argument to findAvailableAgentPackages
   * for every installer.
   */
  private static final String IGNORE_PLATFORM_INFO_ARGUMENT_FLAG =
    "disable_platform_check";
  
  /**
   * Agent package selectors
   */
  private static final Collection<SelectorOption<InstallerInfoSL>> sSelectors =
    Arrays.asList(
      new AllSelectorOption<InstallerInfoSL>("allpackages",
        null, 0, "Selects all agent packages"),
      new PackageSelectorOption("packageid", "package ID", 1,
        "Selects agent packages with the specified ID (may be a regular expression)", "getId", true),
      new PackageSelectorOption("packageversion", "version", 1,
        "Selects agent packages with the specified version (may be a regular expression)", "getVersion", false),
      new PackageSelectorOption("packageos", "OS name", 1,
        "Selects agent packages for the specified operating system (may be a regular expression)",
        "getOS", false),
      new PackageSelectorOption("packageosversion", "OS version", 1,
        "Selects agent packages for the specified operating system version (may be a regular expression)",
        "getOSVersion", false),
      new PackageSelectorOption("packagearch", "OS architecture", 1,
        "Selects agent packages for the specified operating system architecture (may be a regular expression)",
        "getArch", false));
  
  /**
   * Processes the selected agent packages
   */
  protected abstract CommandInvocationResponse processPackages(Collection<PackageContainer> packages,
    CommandLine cmdLine) throws CommandException;
  
  /**
   * Checks whether by default all packages should be selected
   */
  protected boolean shouldSelectAllPackagesByDefault()
  {
    // The result goes to isSelected for each package, and it decides whether an installer with no
    // matching packages is an error in processInstallers.
    return true;
  }
  
  @Override
  protected final CommandInvocationResponse processInstallers(Collection<AgentPackageInstaller> installers,
    CommandLine cmdLine) throws CommandException
  {
    // Read once and applied to every installer queried below.
    boolean ignorePlatformInfo = cmdLine.hasOption(IGNORE_PLATFORM_INFO_ARGUMENT_FLAG);
    
    Collection<PackageContainer> selectedPackages = new ArrayList<PackageContainer>();
    
    // Built once per invocation and reused for every installer, since the command line does not
    // change inside the loop.
    Collection<Selector<InstallerInfoSL>> pkgSel = buildPackageSelectors(cmdLine);
    
    for (AgentPackageInstaller inst : installers)
    {
      // A fresh list per installer keeps each container holding only the packages offered for that
      // installer.
      Collection<InstallerInfoSL> pkgs = new ArrayList<InstallerInfoSL>();
      
      // One service call per installer, keyed by the installer ID, so the number of remote queries
      // grows with the number of selected installers.
      for (InstallerInfoSL installerInfo : getRemoteAgentManagementService().
        findAvailableAgentPackages(inst.getId(), ignorePlatformInfo))
      {
        if (isSelected(pkgSel, installerInfo, shouldSelectAllPackagesByDefault()))
          pkgs.add(installerInfo);
      }
      
      // With the default off, one installer without matches aborts the whole command. For example,
      // client A has a matching package but client B has none: the exception names B, and nothing
      // is processed for A, because processPackages is never reached.
      if ((!shouldSelectAllPackagesByDefault()) && (pkgs.isEmpty()))
        throw new CommandException("No agent packages are selected by current options for client " +
          inst.getRemoteClient().getId());
      
      // When the default is true, an installer is still added even if its package list is empty.
      selectedPackages.add(new PackageContainer(inst, Collections.unmodifiableCollection(pkgs)));
    }
    
    // The outer list is wrapped too, so processPackages cannot change either level.
    return processPackages(Collections.unmodifiableCollection(selectedPackages), cmdLine);
  }
  
  private static Collection<Selector<InstallerInfoSL>> buildPackageSelectors(CommandLine cmdLine)
    throws CommandException
  {
    Collection<Selector<InstallerInfoSL>> res =
      new ArrayList<Selector<InstallerInfoSL>>(sSelectors.size());
    
    for (SelectorOption<InstallerInfoSL> option : sSelectors)
    {
      Selector<InstallerInfoSL> selector = option.buildSelector(cmdLine);
      // A null from buildSelector is skipped, so the result can be empty.
      if (selector != null)
        res.add(selector);
    }
    
    return res;
  }
  
  @Override
  public Options buildOptions()
  {
    Options options = super.buildOptions();
    
    for (SelectorOption selector : sSelectors)
      options.addOption(selector.buildOption());
    
    // A switch with no argument; its presence alone is checked in processInstallers.
    options.addOption(buildOption(IGNORE_PLATFORM_INFO_ARGUMENT_FLAG, false, null, 0,
      "Disables automatic filtering of agent packages based on platform information provided by agent installers"));
    
    return options;
  }
  
  private static class PackageSelectorOption extends ReflectionSelectorOption<InstallerInfoSL>
  {
    protected PackageSelectorOption(String optionFlag, String optionArgName, int numOptionArgs,
      String optionDescription, String getterMethodName, boolean isIDAttribute)
    {
      // This fixes the target class to InstallerInfoSL.class, the type returned by
      // findAvailableAgentPackages.
      super(optionFlag, optionArgName, numOptionArgs, optionDescription, InstallerInfoSL.class,
        getterMethodName, isIDAttribute);
    }
  }
  
  /**
   * Object that maps an agent package installer on a remote client and a
   * collection of agent packages that can be installed by that installer
   */
  protected final static class PackageContainer
  {
    /**
     * The installer the packages below were found for, kept so subclasses can reach its ID and
     * remote client.
     */
    private final AgentPackageInstaller mInstaller;
    /**
     * The packages selected for mInstaller; processInstallers passes an unmodifiable view.
     */
    private final Collection<InstallerInfoSL> mPackages;
    
    public PackageContainer(AgentPackageInstaller installer, Collection<InstallerInfoSL> packages)
    {
      // Both references are stored as given, without copying.
      mInstaller = installer; mPackages = packages;
    }
    
    public AgentPackageInstaller getInstaller()
    {
      return mInstaller;
    }
    
    public Collection<InstallerInfoSL> getPackages()
    {
      return mPackages;
    }
    
  }
  
}
