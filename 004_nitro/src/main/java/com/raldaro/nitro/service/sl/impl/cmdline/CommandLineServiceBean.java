/*
 * Keeps a registry of commands keyed "namespace:command" and serves remote command-line requests
 * against it. Commands arrive through deployCartridgeCommands, which loads a cartridge's command
 * context and lets CommandLineExporter call deployCommand for each bean; names are also recorded
 * per cartridge so undeployCartridgeCommands can remove them. invoke and parsePrepare each
 * authenticate the caller into a security context and check the execute permission on a fixed
 * resource id, except for the built-in "commands" listing. They then look the command up, delegate
 * to it and release the context on the way out. Failures reach the client as
 * RemoteCommandException carrying a message and the stack trace text.
 */
package com.raldaro.nitro.service.sl.impl.cmdline;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.ha.HAMembershipServiceMBean;
import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.service.sl.impl.cmdline.command.Command;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandLinePrepareResponse;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandLineService;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandLineServiceException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.RemoteCommandException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanNotOfRequiredTypeException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.context.ConfigurableApplicationContext;

public class CommandLineServiceBean implements CommandLineService {

	// -----------------------------------------
	// Constants
	// -----------------------------------------

	private static final LogCategory CAT = LogCategory.getInstance(CommandLineServiceBean.class);

	/**
	 * A reserved name answered by the service itself. Deployed names always contain a colon, so it
	 * cannot clash with them.
	 */
	public static final String LIST_COMMANDS_COMMAND = "commands";

	// -----------------------------------------
	// local members
	// -----------------------------------------

	/**
	 * Mapping namespace:command to Command instances
	 */
	protected Map<String, Command> mCommandsMap = new TreeMap<String, Command>();

	/**
	 * Mapping cartridge identity to the set of its command names
	 */
	protected Map<Identity, Set<String>> mCommandsByCartridge = new HashMap<Identity, Set<String>>(4);

	// -----------------------------------------
	// Implementation
	// -----------------------------------------

	@Override
	public CommandInvocationResponse invoke(final String command, final String[] commandLine,
			final Arguments inputFilesArguments, final Arguments outputFilesArguments, final boolean isRemote,
			final String username, final String password) throws RemoteCommandException {

		// reportError always throws, so a failed login ends the call with a RemoteCommandException
		// whose message starts with "Authentication failed".
		try {
			SecUtils.acquireSecurityContext(username, password);
		} catch (Throwable t) {
			CAT.ignoreException("exception will be re-thrown: " + t, t);
			return reportError(t, "Authentication failed due to: " + t);
		}

		try {
			// Listing commands needs only a valid login; every other command also needs the
			// execute permission checked next.
			if (command.equals(LIST_COMMANDS_COMMAND)) {
				return new CommandInvocationResponse(getAvailableCommands());
			}
			
			if (!SecUtils.getSecSvcMBean().checkResourceAccess("4b9de262-b61c-417c-a94b-14173fe089a3", "execute")) {
				throw new RemoteCommandException("User is not authorized to access command service.");
			}
			return executeCommand(command, commandLine, inputFilesArguments, outputFilesArguments, isRemote);
		} catch (Error e) {
			String msg = "Server error occured. Please see server logs for more information.";
			CAT.ignoreException("exception will be re-thrown: " + e, e);
			return reportError(e, msg);
		} catch (Throwable e) {
			CAT.ignoreException("exception will be re-thrown: " + e, e);
			String msg;
			if (e.getCause() != null) {
				msg = e.getCause().getMessage();
			} else {
				msg = e.getMessage();
			}
			if (msg == null) {
				msg = "Server error occured. Please see server logs for more information.";
			}
			return reportError(e, msg);
		} finally {
			// Releases the context acquired above on every exit from this block, including the
			// throw from reportError.
			SecUtils.releaseSecurityContext();
		}
	}

	/**
	 * Always throws and never returns; the return type lets callers write "return
	 * reportError(...)". Service exceptions are logged without a stack trace and anything else
	 * with one. The client gets msg plus the printed stack trace of e as text.
	 */
	private static CommandInvocationResponse reportError(final Throwable e, final String msg)
			throws RemoteCommandException {
		if (e instanceof CommandLineServiceException) {
			CAT.log("invocation.failed", msg);
		} else {
			CAT.log("invocation.failed", msg, e);
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		e.printStackTrace(new PrintStream(out));
		throw new RemoteCommandException(msg, out.toString());
	}

	/**
	 * Same conversion as reportError but without logging: the exception's own message and its
	 * stack trace text, always thrown.
	 */
	private static CommandInvocationResponse handleParseException(final Throwable th) throws RemoteCommandException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		th.printStackTrace(new PrintStream(out));
		throw new RemoteCommandException(th.getMessage(), out.toString());
	}

	/**
	 * Cluster membership, when the server runs in a cluster; null for a standalone server.
	 */
	private HAMembershipServiceMBean mHAMembershipService;

	/**
	 * Optional; left unset, getPrimaryServerURL treats this server as standalone.
	 */
	public void setHaMembershipService(final HAMembershipServiceMBean membershipService) {
		mHAMembershipService = membershipService;
	}

	/**
	 * The URL of the primary server of the cluster, with the host of the primary and the rest of
	 * the given URL; the given URL itself when this server is the primary or runs standalone.
	 */
	@Override
	public URL getPrimaryServerURL(final URL serverUrl) throws RemoteCommandException {
		if (mHAMembershipService == null || mHAMembershipService.getIsPrimaryServer()) {
			return serverUrl;
		}
		// Example: a secondary server reached at host B, port 8080, whose primary is host A,
		// returns a URL with the same protocol, port 8080 and path but host A. A null primary host
		// name, or one equal to the URL's host, returns the URL as given.
		final String primaryHost = mHAMembershipService.getPrimaryServerHostName();
		if (primaryHost == null || primaryHost.equals(serverUrl.getHost())) {
			return serverUrl;
		}
		try {
			return new URL(serverUrl.getProtocol(), primaryHost, serverUrl.getPort(), serverUrl.getFile());
		} catch (MalformedURLException e) {
			throw new RemoteCommandException("Cannot build the URL of the primary server " + primaryHost, e);
		}
	}

	/**
	 * Runs the same authentication and permission steps as invoke, but throws
	 * RemoteCommandException directly instead of going through reportError. The "commands" name
	 * yields an empty prepare response.
	 */
	@Override
	public CommandLinePrepareResponse parsePrepare(final String command, final String[] arguments,
			final String username, final String password) throws RemoteCommandException {

		try {
			SecUtils.acquireSecurityContext(username, password);
		} catch (Throwable t) {
			CAT.ignoreException("exception will be re-thrown: " + t, t);
			throw new RemoteCommandException("Authentication failed due to: " + t);
		}

		try {
			if (command.equals(LIST_COMMANDS_COMMAND)) {
				return new CommandLinePrepareResponse();
			}
			final boolean authorized;
			// The check has its own try, so a failure inside the security service is reported as
			// an authorization failure. Without it, that failure would escape, because the outer
			// catches only take command and service exceptions.
			try {
				authorized = SecUtils.getSecSvcMBean().checkResourceAccess("4b9de262-b61c-417c-a94b-14173fe089a3", "execute");
			} catch (Throwable t) {
				CAT.ignoreException("exception will be re-thrown: " + t, t);
				throw new RemoteCommandException("Authorization check failed due to: " + t);
			}
			if (!authorized) {
				throw new RemoteCommandException("User is not authorized to access command service.");
			}
			final Command commandBean = lookupCommand(command);
			return commandBean.parsePrepare(command, arguments);
		} catch (CommandException e) {
			CAT.ignoreException("exception will be re-thrown: " + e, e);
			handleParseException(e);
		} catch (CommandLineServiceException e) {
			CAT.ignoreException("exception will be re-thrown: " + e, e);
			handleParseException(e);
		} finally {
			SecUtils.releaseSecurityContext();
		}
		// this is never executed
		throw new RemoteCommandException("Unexpected control flow");
	}

	/**
	 * TreeMap key order keeps each namespace's commands adjacent, so a header is written only when
	 * the namespace changes. Example: keys "db:dump", "db:load" and "sys:ping" give "\ndb:\n",
	 * then "    dump\t" and "    load\t" lines each with its description, then "\nsys:\n" and "
	 * ping\t" with its description. A null description prints as empty, and an empty registry
	 * gives "".
	 */
	protected String getAvailableCommands() {
		final StringBuffer availCommands = new StringBuffer();
		String currentNamespace = "";
		for (final String cmdName : mCommandsMap.keySet()) {
			final String[] commandArray = cmdName.split("\\:");
			if (!currentNamespace.equals(commandArray[0])) {
				currentNamespace = commandArray[0];
				availCommands.append("\n").append(currentNamespace).append(":\n");
			}
			String description = mCommandsMap.get(cmdName).getDescription();
			description = null == description ? "" : description;
			availCommands.append("    ").append(commandArray[1]).append("\t").append(description).append("\n");
		}
		return availCommands.toString();
	}

	/**
	 * Converts the command's own CommandException into a service exception with the same message;
	 * invoke then reports that message through its cause branch.
	 */
	private CommandInvocationResponse executeCommand(final String command, final String[] commandLine,
			final Arguments inputFilesArguments, final Arguments outputFilesArguments, final boolean isRemote)
			throws CommandLineServiceException {
		final Command commandBean = lookupCommand(command);
		try {
			return commandBean.invoke(command, commandLine, inputFilesArguments, outputFilesArguments, isRemote);
		} catch (CommandException e) {
			throw new CommandLineServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Matches the full "namespace:command" string exactly; a miss raises a service exception that
	 * tells the user how to list commands.
	 */
	private Command lookupCommand(final String command) throws CommandLineServiceException {
		final Command commandBean = mCommandsMap.get(command);
		if (commandBean == null) {
			throw new CommandLineServiceException("Command " + command
					+ " is invalid. Use '-cmd commands' to see the list of available commands");
		}
		return commandBean;
	}

	/**
	 * Accepts only names that split on ':' into exactly two parts, e.g. "db:dump". "dump" and
	 * "a:b:c" are rejected, and so is "db:", because split drops the trailing empty part. A second
	 * registration of the same name fails and leaves the first in place. With a null identity the
	 * command is registered but not tracked per cartridge, so undeployCartridgeCommands cannot
	 * remove it.
	 */
	void deployCommand(final Identity cartridgeIdentity, final String cmdName, final Command cmdBean)
			throws CommandLineServiceException {
		final String[] commandArray = cmdName.split("\\:");
		if (commandArray.length != 2) {
			throw new CommandLineServiceException("Command " + cmdName
					+ " is invalid. Please use the <namespace:command> format.");
		}
		if (mCommandsMap.containsKey(cmdName)) {
			throw new CommandLineServiceException("Command " + cmdName
					+ " already registered. Please use unique command name.");
		}
		mCommandsMap.put(cmdName, cmdBean);
		if (null != cartridgeIdentity) {
			Set<String> cartridgeCommands = mCommandsByCartridge.get(cartridgeIdentity);
			if (null == cartridgeCommands) {
				cartridgeCommands = new HashSet<String>(4);
				mCommandsByCartridge.put(cartridgeIdentity, cartridgeCommands);
			}
			cartridgeCommands.add(cmdName);
		}
	}

	/**
	 * Removing a name that is not registered does nothing.
	 */
	void undeployCommand(final String cmdName) {
		mCommandsMap.remove(cmdName);
	}

	// -----------------------------------------
	// API for pluggable command line
	// -----------------------------------------

	/**
	 * This is used to discover command beans inside the command line context
	 * file and deploy them to the command line service
	 * 
	 * @param cartridgeIdentity
	 * @param cmdLineContextXml
	 * @throws CommandLineServiceException
	 */
	public void deployCartridgeCommands(final Identity cartridgeIdentity, final File cmdLineContextXml)
			throws CommandLineServiceException {
		// The canonical path is what the context loads and what the log messages show; an
		// unresolvable path fails before any context is built.
		final String newCtxPath;
		try {
			newCtxPath = cmdLineContextXml.getCanonicalPath();
		} catch (IOException e) {
			CAT.errorUnexpected("Could not resolve file path for new pluggable command line context:"
					+ cmdLineContextXml, e);
			throw new CommandLineServiceException(e);
		}
		CAT.debug("Loading new command line context from:" + newCtxPath);
		try {
			// The context is created without refresh so both factory post processors can be added
			// before the definitions are processed. They run in the order added.
			// CommandOnlyChecker first rejects any definition whose class is not a Command. The
			// anonymous processor then registers the exporter, so during refresh each Command bean
			// is deployed as it is created, before its init callbacks.
			final ConfigurableApplicationContext deployerAP = new CmdLineApplicationContext(
					new String[] { newCtxPath }, false/*
													 * do not refresh initially
													 */);
			deployerAP.addBeanFactoryPostProcessor(new CommandOnlyChecker());
			final CommandLineExporter exporter = new CommandLineExporter();
			exporter.setCartridgeIdentity(cartridgeIdentity);
			// Gives the exporter this service instance, which it calls back through deployCommand.
			exporter.setCmdLineService(CommandLineServiceBean.this);
			deployerAP.addBeanFactoryPostProcessor(new BeanFactoryPostProcessor() {
				public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
					beanFactory.addBeanPostProcessor(exporter);
				}
			});
			deployerAP.refresh();
		} catch (BeansException e) {
			CAT.errorUnexpected("Could not load new pluggable command line context:" + newCtxPath, e);
			throw new CommandLineServiceException(e);
		} catch (IllegalStateException e) {
			CAT.errorUnexpected("Could not load new pluggable command line context:" + newCtxPath, e);
			throw new CommandLineServiceException(e);
		}
	}

	/**
	 * Undeploys all commands that were deployed for the given cartridge.
	 * 
	 * @param cartridgeIdentity
	 *            Identity of the cartridge.
	 */
	public void undeployCartridgeCommands(final Identity cartridgeIdentity) {
		// A cartridge with no recorded commands is a no-op.
		final Set<String> cartridgeCommands = mCommandsByCartridge.get(cartridgeIdentity);
		if (null == cartridgeCommands) {
			return;
		}
		for (final String cmdName : cartridgeCommands) {
			mCommandsMap.remove(cmdName);
		}
	}

	// -----------------------------------------
	// Member classes
	// -----------------------------------------

	private class CommandOnlyChecker implements BeanFactoryPostProcessor {
		/**
		 * Works on definitions only, before any bean is instantiated. Every definition must have a
		 * class implementing Command, and the first that does not aborts the refresh with
		 * BeanNotOfRequiredTypeException. getBeanClass needs the class already resolved, which
		 * CmdLineApplicationContext arranges by giving its reader a bean class loader. An
		 * unresolved class makes it throw IllegalStateException, which deployCartridgeCommands
		 * catches.
		 */
		public void postProcessBeanFactory(final ConfigurableListableBeanFactory beanFactory) throws BeansException {
			final String[] beanNames = beanFactory.getBeanDefinitionNames();
			for (final String beanName : beanNames) {
				final AbstractBeanDefinition bd = (AbstractBeanDefinition) beanFactory.getBeanDefinition(beanName);
				final Class<?> cls = bd.getBeanClass();
				if (!Command.class.isAssignableFrom(cls)) {
					throw new BeanNotOfRequiredTypeException(beanName, Command.class, cls);
				}
			}
		}
	}
}
