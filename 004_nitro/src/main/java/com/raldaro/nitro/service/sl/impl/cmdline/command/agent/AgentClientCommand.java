package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteAgentManagementService;
import com.raldaro.nitro.service.sl.interfaces.agent.RemoteClient;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Pattern;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * Base class for commands that operate on {@link RemoteClient remote clients}. The command line
 * aguments of commands derived from {@link AgentClientCommand} specify a selection criteria which
 * clients should be processed by the command. Each call of
 * {@link AgentClientCommand#process(Collection, CommandLine, Arguments, Arguments)} receives the
 * remote clients that are selected by the current command line invocation.
 */
public abstract class AgentClientCommand extends AbstractCommand {
  
  // option flag for signalling that strings are interpreted as regular expressions
  private static final String REGEX_ARGUMENT_FLAG = "regex";
  // argument flag for selecting a client by its client ID
  private static final String CLIENT_ID_ARGUMENT_FLAG = "clientid";
  
  /**
   * The client selectors that are available for all clients.
   */
  private static final Collection<SelectorOption<RemoteClient>> sSelectors =
      Arrays.asList(
          (SelectorOption<RemoteClient>) new AllSelectorOption<RemoteClient>("allclients", null, 0,
              "Selects all clients"),
          (SelectorOption<RemoteClient>) new ClientSelectorOption(CLIENT_ID_ARGUMENT_FLAG,
              "client ID", 1, "Selects the client with the specified ID (may be a regular expression)",
              "getId", true),
          (SelectorOption<RemoteClient>) new ClientSelectorOption("host", "host name", 1,
              "Selects clients with the specified host name (may be a regular expression)",
              "getHostName", false),
          (SelectorOption<RemoteClient>) new ClientSelectorOption("upgradable", "true/false", 1,
              "Selects clients that can potentially be upgraded (may be a regular expression)",
              "isUpgradable", false),
          (SelectorOption<RemoteClient>) new ClientSelectorOption("adapter", "adapter id", 1,
              "Selects clients managed by the specified adapter (may be a regular expression)",
              "getAdapterName", false),
          (SelectorOption<RemoteClient>) new ClientSelectorOption("clientversion", "version", 1,
              "Selects clients with the specified software version (may be a regular expression)",
              "getClientVersion", false),
          (SelectorOption<RemoteClient>) new ClientSelectorOption("clientbuild", "build id", 1,
              "Selects clients with the specified build ID (may be a regular expression)",
              "getClientBuildId", false),
          (SelectorOption<RemoteClient>) new ClientSelectorOption("clientname", "display name", 1,
              "Selects clients with the specified display name (may be a regular expression)",
              "getDisplayName", false));

  private RemoteAgentManagementService mRemoteAgentManagementService;

  /**
   * Sets the {@link RemoteAgentManagementService}, allowing to access the remote clients.
   * 
   * @param service the remote agent management service to use for accessing the remote clients
   */
  public final void setRemoteAgentManagementService(RemoteAgentManagementService service) {
    mRemoteAgentManagementService = service;
  }

  /**
   * Gets the {@link RemoteAgentManagementService} set by
   * {@link #setRemoteAgentManagementService(RemoteAgentManagementService)}.
   * 
   * @return the service for accessing the remote clients
   */
  protected final RemoteAgentManagementService getRemoteAgentManagementService() {
    return mRemoteAgentManagementService;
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
    // The option takes an argument only when numParams is positive; with zero, setArgs(0) leaves
    // it a plain flag such as "regex".
    Option opt = new Option(flag, numParams > 0, description);
    opt.setArgName(argName);
    opt.setArgs(numParams);
    opt.setRequired(required);
    return opt;
  }

  /**
   * Processes the currently selected remote clients. The selection of clients by the command line
   * arguments is done by {@link AgentClientCommand}. The remote clients and any file input and
   * output arguments are only passed for convenience.
   * 
   * @param selectedClients the currently selected remote clients
   * @param cmdLine the command line arguments
   * @param inputFilesArguments arguments for the input files
   * @param outputFilesArguments arguments for the output files
   * @return an object that describes the result of processing the command
   * @throws CommandException if the command is invalid
   */
  protected abstract CommandInvocationResponse process(Collection<RemoteClient> selectedClients,
      CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments)
      throws CommandException;
  
  /**
   * Gets a flag indicating whether all clients should be selected when no selectors are specified.
   * 
   * @return <code>true</code> if all clients should be selected if no selectors are specified,
   * <code>false</code> if no clients should be selected if no selectors are specified
   */
  protected boolean shouldSelectAllClientsByDefault() {
    return true;
  }

  // implementation of AbstractCommand
  @Override
  public final CommandInvocationResponse process(CommandLine cmdLine, Arguments inputFiles,
      Arguments outputFiles) throws CommandException {
    Collection<RemoteClient> clients = mRemoteAgentManagementService.findAllRemoteClients();

    Collection<RemoteClient> selectedClients = new ArrayList<RemoteClient>(clients.size());
    // An empty selector collection means no selector flag was given, which isSelected resolves
    // through the default.
    Collection<Selector<RemoteClient>> selectors = AgentClientCommand.buildSelectors(cmdLine);
    for (RemoteClient client : clients) {
      if (isSelected(selectors, client, shouldSelectAllClientsByDefault())) {
        selectedClients.add(client);
      }
    }
    // When selection is opt-in, an empty result is an error rather than a no-op, so a mistyped
    // filter does not silently process nothing.
    if (!shouldSelectAllClientsByDefault() && selectedClients.isEmpty()) {
      throw new CommandException("No clients are selected by current options");
    }

    // Subclasses get a read-only view, so process cannot add or remove clients from the selection.
    return process(Collections.unmodifiableCollection(selectedClients), cmdLine, inputFiles,
        outputFiles);
  }

  // implementation of AbstractCommand
  @Override
  public Options buildOptions() {
    Options options = new Options();
    options.addOption(
        buildOption(REGEX_ARGUMENT_FLAG, false, "", 0, 
            "Interpret string selector arguments as regular expressions"));
    for (SelectorOption<?> option : sSelectors) {
      options.addOption(option.buildOption());
    }
    return options;
  }

  /**
   * Builds selectors for the specified command line options.
   * 
   * @param cmdLine the command line arguments
   * @return the selectors to use, never <code>null</code>
   * @exception CommandException if the specified command line options are invalid
   */
  protected static Collection<Selector<RemoteClient>> buildSelectors(CommandLine cmdLine)
      throws CommandException {
    // Only flags present on the command line yield a selector; absent ones return null and are
    // dropped here.
    Collection<Selector<RemoteClient>> res = new ArrayList<Selector<RemoteClient>>(sSelectors.size());
    for (SelectorOption<RemoteClient> option : sSelectors) {
      Selector<RemoteClient> selector = option.buildSelector(cmdLine);
      if (selector != null) {
        res.add(selector);
      }
    }
    return res;
  }

  /**
   * Determines whether the specified object is selected, i.e. whether each of the supplied
   * selectors selects the object.
   * 
   * @param <V> an arbitrary type to be selected
   * @param selectors the selectors to check against
   * @param object the object to check
   * @param defaultSelected indicates whether the object should be selected when the collection of
   *          selectors is empty
   * @return <code>true</code> if the object is selected, <code>false</code> otherwise
   */
  protected static <V> boolean isSelected(
      Collection<Selector<V>> selectors, V object, boolean defaultSelected) {
    // Selectors are combined with AND; with none at all, the caller's default decides, so
    // "allclients" is not needed when it is true.
    if (selectors.isEmpty()) {
      return defaultSelected;
    }
    for (Selector<V> s : selectors) {
      if (!s.isSelected(object)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Determines whether regular expressions should be used for matching. This is controlled by the
   * presence of the flag {@value AgentClientCommand#REGEX_ARGUMENT_FLAG} in the command line.
   * 
   * @param cmdLine the command line options
   * @return <code>true</code> if regular expressions should be used for matching,
   * <code>false</code> otherwise
   */
  protected static boolean shouldUseRegEx(CommandLine cmdLine) {
    return cmdLine.hasOption(REGEX_ARGUMENT_FLAG);
  }

  /**
   * Builds a {@link Pattern pattern} for the sepecified string argument. If
   * <code>regex == false</code>, the {@link Pattern pattern} is build for the same exact string as
   * the <code>filter</code>, or for strings starting with it if <code>prefix</code> is set.
   * 
   * @param regex if <code>true</code>, the <code>filter</code> is interpreted as a regular
   *          expression, otherwise the <code>filter</code> is interpreted as a string that has to
   *          match exactly
   * @param filter the string filter
   * @param prefix indicates that the selector matches if the client property starts with the given filter string
   * @return a matcher that can be applied to the property of a client, never equal to
   * <code>null</code>
   */
  private static Pattern buildPattern(boolean regex, String filter, boolean prefix) {
    // Without the regex flag the filter is quoted, so characters like "." or "*" match literally.
    if (!regex) {
      if (prefix) {
        // Prefix form: "web" becomes ^\Qweb\E.* and matches "web01"; matches() still needs the
        // whole text to fit.
        filter = "^" + Pattern.quote(filter) + ".*";
      } else {
        // Exact form: "web" becomes ^\Qweb\E$ and matches only "web", ignoring case.
        filter = "^" + Pattern.quote(filter) + "$";
      }
    }
    // Matching ignores case in every mode, including user-supplied regular expressions; an invalid
    // regex throws PatternSyntaxException here.
    return Pattern.compile(filter, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
  }

  /**
   * A client selector is defined by a string instance that is matched against a certain derived
   * value of the client itself.
   * 
   * @param <V> an arbitrary type to be selected
   * @see AgentClientCommand.SelectorOption
   */
  protected abstract static class Selector<V> {
    /**
     * Determines whether the specified object is selected.
     * 
     * @param object the object to check
     * @return <code>true</code> if the object is selected, <code>false</code> otherwise
     */
    public abstract boolean isSelected(V object);
  }

  /**
   * Selector that reads an attribute of the object through a getter method and checks its string
   * form against a regular expression. Objects whose attribute is <code>null</code> are not
   * selected.
   * 
   * @param <V> an arbitrary type to be selected
   * @see AgentClientCommand#REGEX_ARGUMENT_FLAG
   */
  protected static final class ReflectionSelector<V> extends Selector<V> {
    private final Pattern mRegEx;
    private final Method mGetter;

    /**
     * Constructs a matcher with the given filter patter to check the object's attribute.
     * 
     * @param clazz the type of object to match
     * @param getterMethodName the name of the getter method to match; used to extract the 
     *          attribute from an object
     * @param re the regular expression to match the object's attribute against
     */
    ReflectionSelector(Class<V> clazz, String getterMethodName, Pattern re) {
      mRegEx = re;
      try {
        // The getter must be public and take no arguments, since getMethod with no parameter types
        // finds only that.
        mGetter = clazz.getMethod(getterMethodName);
      } catch (NoSuchMethodException ex) {
        throw new IllegalStateException(ex);
      }
    }

    // implementation of Selector
    @Override
    public boolean isSelected(V object) {
      try {
        Object value = mGetter.invoke(object);
        // A null attribute never matches, even for a regex like ".*" that would accept an empty
        // string.
        if (value == null) {
          return false;
        }
        // Non-string attributes are compared through toString, so "upgradable" matches against
        // "true" or "false".
        String text = value.toString();
        return mRegEx.matcher(text).matches();

      } catch (IllegalAccessException ex) {
        // Reflection failures are turned into unchecked exceptions; they mean a broken getter
        // setup, not bad user input.
        throw new IllegalStateException(ex);
      } catch (InvocationTargetException ex) {
        throw new IllegalStateException(ex);
      }
    }
  }

  /**
   * Abstract base class for command line options that allow specifying a client selector. A
   * selector can be created when the specified selector option flag is present in the command line
   * arguments.
   * 
   * @param <V> an arbitrary type to be selected
   */
  protected abstract static class SelectorOption<V> {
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
    protected final Option buildOption() {
      return AgentClientCommand.buildOption(mOptionFlag, false, mOptionArgName, mNumOptionArgs,
          mOptionDescription);
    }

    /**
     * Gets the flag that is used on the command line to specify this option.
     * 
     * @return the option flag
     */
    protected final String getOptionFlag() {
      return mOptionFlag;
    }

    /**
     * Gets the option's value.
     * 
     * @param cmdLine the command line arguments
     * @return the option's value
     * @throws CommandException if the option is invalid
     */
    protected final String getOptionValue(CommandLine cmdLine) throws CommandException {
      // Commons CLI returns null here when the flag was given without its value; this turns that
      // into a user-facing error.
      String arg = cmdLine.getOptionValue(mOptionFlag);
      if (arg == null) {
        throw new CommandException("Option '" + mOptionFlag + "' requires " + mNumOptionArgs
            + " arguments");
      }
      return arg;
    }

    /**
     * Creates a client selector if the selector flag is present in the command line arguments.
     * 
     * @param cmdLine the command line arguments
     * @return the created client selector, or <code>null</code> if the selector flag is not
     *         present
     * @throws CommandException if an error occurred while creating the selector
     */
    public abstract Selector<V> buildSelector(CommandLine cmdLine) throws CommandException;
  }

  /**
   * Command line option that selects objects by matching one of their attributes, read through a
   * getter method, against the option's value.
   * 
   * @param <V> an arbitrary type to be selected
   */
  protected static class ReflectionSelectorOption<V> extends SelectorOption<V> {
    private final String mGetterMethodName;
    private final boolean mIdAttribute;
    private final Class<V> mClass;

    /**
     * Constructs a selector option with the specified properties.
     * 
     */
    ReflectionSelectorOption(String optionFlag, String optionArgName, int numOptionArgs,
        String optionDescription, Class<V> clazz, String getterMethodName, boolean id) {
      super(optionFlag, optionArgName, numOptionArgs, optionDescription);
      mClass = clazz;
      mGetterMethodName = getterMethodName;
      mIdAttribute = id;
      // fails early if the getter method does not exist
      new ReflectionSelector<V>(mClass, mGetterMethodName, null);
    }

    /**
     * Creates a client selector if the selector flag is present in the command line arguments.
     * 
     * @param cmdLine the command line arguments
     * @return the created client selector, or <code>null</code> if the selector flag is not
     *         present
     * @throws CommandException if an error occurred while creating the selector
     */
    // implementation of SelectorOption
    @SuppressWarnings("unchecked")
    @Override
    public final Selector buildSelector(CommandLine cmdLine) throws CommandException {
      if (!cmdLine.hasOption(getOptionFlag())) {
        return null;
      }

      return createSelector(cmdLine);
    }

    /**
     * Creates the selector for the option's value. ID attributes must match exactly, other
     * attributes match if they start with the value, unless regular expressions are used.
     * 
     * @param cmdLine the command line arguments
     * @return the created selector
     * @throws CommandException if the option is invalid
     */
    public Selector<V> createSelector(CommandLine cmdLine) throws CommandException {
      // ID options match the whole value; every other option matches as a prefix unless "regex" is
      // given.
      Pattern re = buildPattern(AgentClientCommand.shouldUseRegEx(cmdLine), getOptionValue(cmdLine),
          !mIdAttribute);
      return new ReflectionSelector<V>(mClass, mGetterMethodName, re);
    }
  }

  /**
   * Command line option that allows specifying that all clients should be processed. A selector
   * can be created when the specified selector option flag is present in the command line
   * arguments.
   * 
   * @param <V> an arbitrary type to be selected
   */
  protected static class AllSelectorOption<V> extends SelectorOption<V> {
    
    protected AllSelectorOption(
        String optionFlag, String optionArgName, int numOptionArgs, String optionDescription) {
      super(optionFlag, optionArgName, numOptionArgs, optionDescription);
    }

    /**
     * Creates a client selector if the selector flag is present in the command line arguments.
     * 
     * @param cmdLine the command line arguments
     * @return the created client selector, or <code>null</code> if the selector flag is not
     *         present
     * @throws CommandException if an error occurred while creating the selector
     */
    // implementation of SelectorOption
    @SuppressWarnings("unchecked")
    @Override
    public final Selector buildSelector(CommandLine cmdLine) throws CommandException {
      if (!cmdLine.hasOption(getOptionFlag())) {
        return null;
      }

      return createSelector(cmdLine);
    }

    /**
     * Creates a selector that selects every object.
     * 
     * @param cmdLine the command line arguments
     * @return the created selector
     * @throws CommandException if the option is invalid
     */
    public Selector<V> createSelector(CommandLine cmdLine) throws CommandException {
      // With the other selectors ANDed, this one adds no restriction; it only makes the selection
      // non-empty so the default does not apply.
      return new SelectAll<V>();
    }
  }

  /**
   * An implementation of {@link Selector} that matches all objects.
   * 
   * @param <V> an arbitrary type to be selected, this selector will match any
   */
  protected static final class SelectAll<V> extends Selector<V> {
    // implementation of Selector
    @Override
    public boolean isSelected(V objects) {
      return true;
    }
  }

  
  /**
   * Ties the reflection option to RemoteClient, so each entry in sSelectors only names a getter.
   */
  private static class ClientSelectorOption extends ReflectionSelectorOption<RemoteClient> {
    protected ClientSelectorOption(String optionFlag, String optionArgName, int numOptionArgs,
        String optionDescription, String getterMethodName, boolean id) {
      super(optionFlag, optionArgName, numOptionArgs, optionDescription, RemoteClient.class,
          getterMethodName, id);
    }
  }
}
