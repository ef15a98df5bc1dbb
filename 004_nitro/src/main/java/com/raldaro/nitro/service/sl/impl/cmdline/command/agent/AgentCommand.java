package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.Agent;
import com.raldaro.nitro.service.sl.interfaces.agent.AgentService;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Base class for agent commands that operate on a selected set of agents.
 */
public abstract class AgentCommand extends AbstractCommand {

  // option flag for signalling that strings are interpreted as regular expressions
  private static final String REGEX_ARGUMENT_FLAG = "regex";
  // argument flag for selecting an agent by its ID
  private static final String ID_ARGUMENT_FLAG = "agentid";
  
  /**
   * The agent selectors that are available for all agent commands.
   */
  private static final SelectorOption[] mSelectors = {
      new AgentSelectorById(), new AgentSelectorByAdapter(),
      new AgentSelectorByHost(), new AgentSelectorByName(), new AgentSelectorByType(),
      new AgentSelectorActive(), new AgentSelectorActivatable(), new AgentSelectorDeletable(),
      new AgentSelectorDataCollection(), new AllAgentsSelector(), new AgentSelectorByNamespace()
  };
  
  private AgentService mAgentService;

  /**
   * Sets the {@link AgentService}, allowing access to the agents.
   * 
   * @param service the agent service to use for accessing the agents
   */
  public final void setAgentService(AgentService service) {
    mAgentService = service;
  }

  /**
   * Gets the {@link AgentService} set by {@link #setAgentService(AgentService)}.
   * 
   * @return the service for accessing the agents
   */
  protected final AgentService getAgentService() {
    return mAgentService;
  }  

  /**
   * Constructs a command line option with the specified properties.
   * 
   * @param flag the command line option flag
   * @param required whether the command line option is required when invoking the command
   * @param argName the name of the arguments to be passed with this option
   * @param numParams the number of expected parameters to the option
   * @param description the description of this option
   * @return the constructed option
   */
  protected static Option buildOption(String flag, boolean required, String argName, int numParams,
      String description) {
    Option opt = new Option(flag, numParams > 0, description);
    opt.setArgName(argName);
    opt.setArgs(numParams);
    opt.setRequired(required);
    return opt;
  }

  /**
   * Processes the currently selected agents. The selection of agents by the command line
   * arguments is done by {@link AgentCommand}. The command line is only passed for convenience.
   * 
   * @param selectedAgents the currently selected agents
   * @param cmdLine the command line arguments
   * @return an object that describes the result of processing the command
   * @throws CommandException if the command is invalid
   */
  protected abstract CommandInvocationResponse process(
      Collection<Agent> selectedAgents, CommandLine cmdLine) throws CommandException;

  /**
   * Gets a flag indicating whether all agents should be selected when no selectors are specified.
   * 
   * @return <code>true</code> if all agents should be selected if no selectors are specified,
   * <code>false</code> if no agents should be selected if no selectors are specified
   */
  protected boolean shouldSelectAllAgentsByDefault() {
    // Unlike client commands, agent commands select nothing when no selector flag is given.
    return false;
  }  
  
  // implementation of AbstractCommand
  @Override
  public final CommandInvocationResponse process(
      CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments)
      throws CommandException {
    Collection<AgentSelector> selectors = AgentCommand.buildSelectors(cmdLine);
    // Every agent is fetched and filtered in memory on each invocation.
    Collection<Agent> agents = selectAgents(selectors, mAgentService.findAll());
    
    // Subclasses receive a read-only view of the selection, which may be empty.
    return process(Collections.unmodifiableCollection(agents), cmdLine);
  }
  
  /**
   * Selects the agents that match the given selectors.
   * @param selectors the agent selectors that determine which agents should be processed 
   * @param agents the currently available agents
   * @return the agents that should be processed
   */
  private Collection<Agent> selectAgents(Collection<AgentSelector> selectors, List<Agent> agents) {
    Collection<Agent> res = new LinkedList<Agent>();
    for (Agent agent : agents) {
      if (isAgentSelected(selectors, agent)) {
        res.add(agent);
      }
    }
    return res;
  }
  
  /**
   * Determines whether the specified agent is selected.
   * 
   * @param selectors the selectors which determine which agents are selected
   * @param agent the agent to check
   * @return <code>true</code> if the agent is selected, <code>false</code> otherwise
   */
  private boolean isAgentSelected(Collection<AgentSelector> selectors, Agent agent) {
    // Selectors are ANDed; with none, the default decides, which selects nothing unless a subclass
    // overrides it.
    if (selectors.isEmpty()) {
      return shouldSelectAllAgentsByDefault();
    }
    for (AgentSelector s : selectors) {
      if (!s.isSelected(agent)) {
        return false;
      }
    }
    return true;
  } 

  // implementation of AbstractCommand
  @Override
  public Options buildOptions() {
    Options options = new Options();
    options.addOption(
        buildOption(REGEX_ARGUMENT_FLAG, false, "", 0, 
            "Interpret string selector arguments as regular expressions"));
    for (SelectorOption option : mSelectors) {
      options.addOption(option.buildOption());
    }
    return options;
  }  
  
  /**
   * Builds agent selectors for the specified command line options.
   * 
   * @param cmdLine the command line arguments
   * @return the selectors to use, never <code>null</code>
   * @exception CommandException if the specified command line options are invalid
   */  
  private static Collection<AgentSelector> buildSelectors(CommandLine cmdLine)
      throws CommandException {
    // The order of mSelectors only sets the order selectors are checked in; the result does not
    // depend on it.
    Collection<AgentSelector> res = new ArrayList<AgentSelector>(mSelectors.length);
    for (SelectorOption option : mSelectors) {
      AgentSelector selector = option.buildSelector(cmdLine);
      if (selector != null) {
        res.add(selector);
      }
    }
    return res;
  }
  
  /**
   * Determines whether regular expressions should be used for matching. This is controlled by the
   * presence of the flag {@value AgentCommand#REGEX_ARGUMENT_FLAG} in the command line.
   * 
   * @param cmdLine the command line options
   * @return <code>true</code> if regular expressions should be used for matching,
   * <code>false</code> otherwise
   */
  private static boolean shouldUseRegEx(CommandLine cmdLine) {
    return cmdLine.hasOption(REGEX_ARGUMENT_FLAG);
  }
  
  /**
   * Builds a {@link Pattern pattern} for the sepecified string argument. If
   * <code>regex == false</code>, the {@link Pattern pattern} is build for the same exact string
   * as the <code>filter</code>.
   * 
   * @param regEx if <code>true</code>, the <code>filter</code> is interpreted as a regular
   * expression, otherwise the <code>filter</code> is interpreted as a string that has to match
   * exactly
   * @param filter the string filter
   * @return a matcher that can be applied to the property of an agent, never equal to
   * <code>null</code>
   */
  private static Pattern buildPattern(boolean regEx, String filter) {
    if (!regEx) {
      // Without "regex" the value must match the whole attribute; "app" matches "APP" but not
      // "app2".
      filter = "^" + Pattern.quote(filter) + "$";
    }
    // Case is ignored in both modes; a malformed user regex throws PatternSyntaxException out of
    // createSelector.
    return Pattern.compile(filter, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
  } 

  /**
   * An agent selector is used to verify whether a given agent fulfills certain selection criteria
   * such as the agent name or whether the agent is currently active. An agent that is selected by
   * all used agent selectors will be processed by the command.
   * 
   * @see AgentCommand.SelectorOption
   */
  private abstract static class AgentSelector {
    /**
     * Determines whether the specified agent is selected.
     * 
     * @param agent the agent to check
     * @return <code>true</code> if the agent is selected, <code>false</code> otherwise
     */
    public abstract boolean isSelected(Agent agent);
  }

  /**
   * Abstract base class for command line options that allow to specify an agent selector. A 
   * selector can be created when the specified selector option flag is present in the command line
   * arguments.
   */
  private static abstract class SelectorOption {

    private final String mOptionFlag;
    private final String mOptionArgName;
    private final int mNumOptionArgs;
    private final String mOptionDescription;

    protected SelectorOption(
        String optionFlag, String optionArgName, int numOptionArgs, String optionDescription) {
      mOptionFlag = optionFlag;
      mOptionArgName = optionArgName;
      mNumOptionArgs = numOptionArgs;
      mOptionDescription = optionDescription;
    }

    /**
     * Builds the command line option for the selector flag.
     * 
     * @return the corresponding command line option
     */
    private Option buildOption() {
      return AgentCommand.buildOption(mOptionFlag, false, mOptionArgName, mNumOptionArgs, mOptionDescription);
    }

    /**
     * Creates an agent selector if the selector flag is present in the command line arguments.
     * 
     * @param cmdLine the command line arguments
     * @return the created agent selector, or <code>null</code> if the selector flag is not present
     * @throws CommandException if an error occurred while creating the selector
     */
    public final AgentSelector buildSelector(CommandLine cmdLine) throws CommandException {
      if (!cmdLine.hasOption(mOptionFlag)) {
        return null;
      }
      // An agent ID cannot be combined with any other selector, including "all", so an ID selects
      // at most that one agent.
      if (!ID_ARGUMENT_FLAG.equals(mOptionFlag) && (cmdLine.getOptionValue(ID_ARGUMENT_FLAG) != null)) {
        throw new CommandException("Option '" + mOptionFlag + "' may not be combined"
            + " with '" + ID_ARGUMENT_FLAG + "'");
      }

      return createSelector(cmdLine);
    }

    /**
     * Gets the option's value.
     * 
     * @param cmdLine the command line arguments
     * @return the option's value
     * @throws CommandException if the option is invalid
     */
    protected final String getOptionValue(CommandLine cmdLine) throws CommandException {
      String arg = cmdLine.getOptionValue(mOptionFlag);
      if (arg == null) {
        throw new CommandException("Option '" + mOptionFlag + "' requires " + mNumOptionArgs + " arguments");
      }
      return arg;
    }

    /**
     * Creates the agent selector that will be used by {@link #buildSelector(CommandLine)}.
     * When this method is called, the selector flag is already present in the command line.
     * 
     * @param cmdLine the command line arguments
     * @return the created agent selector
     * @throws CommandException if an error occurred while creating the selector
     */
    public abstract AgentSelector createSelector(CommandLine cmdLine) throws CommandException;
  }

  /**
   * Agent selector that selects the agent with the specified ID.
   * 
   * @see AgentCommand.SelectorOption
   */
  private static class AgentSelectorById extends SelectorOption {

    protected AgentSelectorById() {
      super(
          ID_ARGUMENT_FLAG,
          "agent ID",
          1,
          "Selects the agent with the specified ID");
    }

    // implementation of SelectorOption
    public AgentSelector createSelector(final CommandLine cmdLine) throws CommandException {
      return new AgentSelector() {
        private final String mAgentId = getOptionValue(cmdLine);

        // implementation of AgentSelector
        public boolean isSelected(Agent agent) {
          // The agent ID is compared exactly and case-sensitively, with no regex or prefix
          // handling unlike the other string selectors.
          return agent.getId().equals(mAgentId);
        }
      };
    }
  }

  /**
   * Agent selector that selects all agents.
   */
  private static class AllAgentsSelector extends SelectorOption {

    protected AllAgentsSelector() {
      // The null argument name and zero count make "all" a plain flag.
      super("all", null, 0, "Selects all agents");
    }

    // implementation of SelectorOption
    @Override
    public AgentSelector createSelector(final CommandLine cmdLine) throws CommandException {
      return new AgentSelector() {
        // implementation of AgentSelector
        @Override
        public boolean isSelected(Agent agent) {
          return true;
        }
      };
    }

  }

  /**
   * Abstract base class for agent selectors that check the agent by using a regular expression. The
   * regular expression determines which agents are selected. Depending on the current settings,
   * the regular expression is interpreted as such or is enclosed in line begin and end matchers
   * before checking agents.
   * 
   * @see AgentCommand#REGEX_ARGUMENT_FLAG
   */
  private static abstract class RegexpSelector extends AgentSelector {

    private final Pattern mRegEx;

    /**
     * Constructs a selector that matches agent attributes against the given pattern.
     * 
     * @param regEx the pattern that selected attribute values have to match
     */
    public RegexpSelector(Pattern regEx) {
      mRegEx = regEx;
    }

    protected final boolean matches(String arg) {
      // matches() needs the whole attribute to fit the pattern, so a user regex "web" will not
      // match "web01" without ".*".
      return mRegEx.matcher(arg).matches();
    }
  }

  /**
   * Agent selector that matches the agent name.
   * 
   * @see AgentCommand.SelectorOption
   */
  private static class AgentSelectorByName extends SelectorOption {

    public AgentSelectorByName() {
      super(
          "name",
          "agent name",
          1,
          "Selects agents with the specified agent name (may be a regular expression)");
    }

    // implementation of SelectorOption
    public AgentSelector createSelector(final CommandLine cmdLine) throws CommandException {
      return new RegexpSelector(buildPattern(shouldUseRegEx(cmdLine), getOptionValue(cmdLine))) {
        // implementation of AgentSelector
        @Override
        public boolean isSelected(Agent agent) {
          return matches(agent.getName());
        }
      };
    }
  }

  /**
   * Agent selector that matches the agent host name hosting the agent.
   * 
   * @see AgentCommand.SelectorOption
   */
  private static class AgentSelectorByHost extends SelectorOption {

    public AgentSelectorByHost() {
      super(
          "host",
          "host name",
          1,
          "Selects agents with the specified host name (may be a regular expression)");
    }

    // implementation of SelectorOption
    public AgentSelector createSelector(final CommandLine cmdLine) throws CommandException {
      return new RegexpSelector(buildPattern(shouldUseRegEx(cmdLine), getOptionValue(cmdLine))) {
        // implementation of AgentSelector
        @Override
        public boolean isSelected(Agent agent) {
          String hostName = agent.getHostname();
          if (hostName == null) {
            return false;
          }
          // The lower-cased form is also tried, so a host name can match a case-sensitive pattern
          // written in lower case.
          return matches(hostName) || matches(hostName.toLowerCase(Locale.ENGLISH));
        }
      };
    }
  }

  /**
   * Agent selector that matches the agent adapter.
   * 
   * @see AgentCommand.SelectorOption
   */
  private static class AgentSelectorByAdapter extends SelectorOption {

    public AgentSelectorByAdapter() {
      super(
          "adapter",
          "adapter ID",
          1,
          "Selects agents managed by the specified adapter (may be a regular expression)");
    }

    // implementation of SelectorOption
    public AgentSelector createSelector(final CommandLine cmdLine) throws CommandException {
      return new RegexpSelector(buildPattern(shouldUseRegEx(cmdLine), getOptionValue(cmdLine))) {
        // implementation of AgentSelector
        @Override
        public boolean isSelected(Agent agent) {
          return matches(agent.getAdapterId());
        }
      };
    }
  }

  /**
   * Agent selector that matches the agent namespace.
   * 
   * @see AgentCommand.SelectorOption
   */
  private static class AgentSelectorByNamespace extends SelectorOption {

    public AgentSelectorByNamespace() {
      super(
          "namespace",
          "agent namespace",
          1,
          "Selects agents in the specified namespace (may be a regular expression)");
    }

    // implementation of SelectorOption
     public AgentSelector createSelector(final CommandLine cmdLine) throws CommandException {
      return new RegexpSelector(buildPattern(shouldUseRegEx(cmdLine), getOptionValue(cmdLine))) {
        // implementation of AgentSelector
        @Override
        public boolean isSelected(Agent agent) {
          return matches(agent.getAgentNamespace());
        }
      };
    }
     
  }

  /**
   * Agent selector that matches the agent type.
   * 
   * @see AgentCommand.SelectorOption
   */
  private static class AgentSelectorByType extends SelectorOption {
    public AgentSelectorByType() {
      super(
          "type",
          "agent type",
          1,
          "Selects agents with the specified agent type (may be a regular expression)");
    }

    // implementation of SelectorOption
    public AgentSelector createSelector(final CommandLine cmdLine) throws CommandException {
      return new RegexpSelector(buildPattern(shouldUseRegEx(cmdLine), getOptionValue(cmdLine))) {
        // implementation of AgentSelector
        @Override
        public boolean isSelected(Agent agent) {
          return matches(agent.getTypeId());
        }
      };
    }
  }

  /**
   * Agent selector that tests if the agent is active.
   * 
   * @see AgentCommand.SelectorOption
   */
  private static class AgentSelectorActive extends SelectorOption {

    public AgentSelectorActive() {
      super(
          "active",
          "true/false",
          1,
          "Selects agents that are active (true) or inactive (false)");
    }

    // implementation of SelectorOption
    public AgentSelector createSelector(final CommandLine cmdLine) throws CommandException {
      return new AgentSelector() {
        // Boolean.parseBoolean yields false for anything but "true" in any case, so a typo such as
        // "yes" selects inactive agents.
        private final boolean mActive = Boolean.parseBoolean(getOptionValue(cmdLine));

        // implementation of AgentSelector
        public boolean isSelected(Agent agent) {
          return agent.getIsActive() == mActive;
        }

      };
    }
  }

  /**
   * Agent selector that tests whether an agent can be activated/deactivated.
   * 
   * @see AgentCommand.SelectorOption
   */
  private static class AgentSelectorActivatable extends SelectorOption {
    public AgentSelectorActivatable() {
      super(
          "activatable",
          "true/false",
          1,
          "Selects agents that can be actived/deactivated (true) or not (false)");
    }

    // implementation of SelectorOption
    @Override
    public AgentSelector createSelector(final CommandLine cmdLine) throws CommandException {
      return new AgentSelector() {
        // Any value other than "true" counts as false, selecting agents that cannot be activated.
        private final boolean mActivatable = Boolean.parseBoolean(getOptionValue(cmdLine));
        // implementation of AgentSelector
        @Override
        public boolean isSelected(Agent agent) {
          return agent.getIsActivateable() == mActivatable;
        }
      };
    }
  }

  /**
   * Agent selector that tests whether an agent can be deleted.
   * 
   * @see AgentCommand.SelectorOption
   */
  private static class AgentSelectorDeletable extends SelectorOption {
    public AgentSelectorDeletable() {
      super(
          "deletable",
          "true/false",
          1,
          "Selects agents that can be deleted (true) or not (false)");
    }

    // implementation of SelectorOption
    @Override
    public AgentSelector createSelector(final CommandLine cmdLine) throws CommandException {
      return new AgentSelector() {
        // Any value other than "true" counts as false, selecting agents that cannot be deleted.
        private final boolean mDeletable = Boolean.parseBoolean(getOptionValue(cmdLine));
        // implementation of AgentSelector
        @Override
        public boolean isSelected(Agent agent) {
          return agent.getIsDeletable() == mDeletable;
        }
      };
    }
  }

  /**
   * Agent selector that tests if the agent is collecting data now.
   * 
   * @see AgentCommand.SelectorOption
   */
  private static class AgentSelectorDataCollection extends SelectorOption {
    public AgentSelectorDataCollection() {
      super(
          "datacollection",
          "true/false",
          1,
          "Selects agents that are collecting data now (true) or not (false)");
    }

    // implementation of SelectorOption
    public AgentSelector createSelector(final CommandLine cmdLine) throws CommandException {
      return new AgentSelector() {
        // Any value other than "true" counts as false, selecting agents that are not collecting
        // data.
        private final boolean mCollectingData = Boolean.parseBoolean(getOptionValue(cmdLine));
        // implementation of AgentSelector
        public boolean isSelected(Agent agent) {
          return agent.getIsCollectingData() == mCollectingData;
        }

      };
    }
  }
}
