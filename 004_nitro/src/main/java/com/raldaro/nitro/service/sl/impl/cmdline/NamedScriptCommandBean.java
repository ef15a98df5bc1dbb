/*
 * Adapts a named script into a command-line command. Script arguments are split into three option
 * sets by declared type: input files (InputStream or Reader), output files (OutputStream or
 * Writer) and plain options. Unnamed arguments are called argN after their 1-based position, both
 * when building options and when processing, so the names match. process checks the "access" roles
 * and collects one value per script argument in declaration order from the matching source. It
 * converts each value with the exporter's type converter, runs the script fetched by name from the
 * scripting service and returns the result as text.
 */
package com.raldaro.nitro.service.sl.impl.cmdline;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotation;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptArgument;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.springframework.util.StringUtils;

/**
 * Command that wraps a named script annotated with "cmdlet" and exposes it
 * on the command line.
 * 
 */
public class NamedScriptCommandBean extends AbstractCommand {

	// ------------------------------------------------------
	// Constants
	// ------------------------------------------------------

	private static final String ACCESS_AUDIT = "audit";
	private static final String ACCESS_REQUIRED_ROLES = "requiredRoles";
	/**
	 * The annotation read by getRequiredRoles; its "requiredRoles" attribute holds a
	 * comma-separated role list.
	 */
	public static final String ACCESS_ANNOTATION = "access";

	private static final LogCategory CAT = LogCategory.getInstance(NamedScriptCommandBean.class);

	// ------------------------------------------------------
	// Members
	// ------------------------------------------------------

	/**
	 * Wrapped named script
	 */
	private NamedScript mScript;
	/**
	 * Exporter providing the type converter, scripting and security services
	 */
	private NamedScriptCommandLineExporter mExporter;
	/**
	 * Required roles to execute the command. The user must have at least one
	 * of the roles to successfully execute the command.
	 */
	private Set<String> mRequiredRoles;

	// ------------------------------------------------------
	// Shared Implementation
	// ------------------------------------------------------

	public NamedScriptCommandBean(final NamedScript script, final NamedScriptCommandLineExporter exporter) {
		// mScript must be assigned before getRequiredRoles runs, because that method reads the
		// field rather than its parameter.
		this.mScript = script;
		this.mExporter = exporter;
		this.mRequiredRoles = getRequiredRoles(script);
	}

	/**
	 * Returns the "name" attribute of the script's "cmdlet" annotation, or null when the script
	 * has no such annotation.
	 */
	public static String getCommandName(final NamedScript script) {
		String cmdName = null;
		final ScriptAnnotation cmdAnnt = script.getAnnotationContainer().getAnnotation("cmdlet");
		if (null != cmdAnnt) {
			cmdName = cmdAnnt.getAttributeValue("name");
		}
		return cmdName;
	}

	/**
	 * Type names are compared as exact fully qualified strings, so a blank type or any other
	 * stream class, such as java.io.FileInputStream, counts as a plain argument.
	 */
	private boolean isInputFile(final ScriptArgument arg) {
		final String type = arg.getType();

		final boolean result = StringUtils.hasText(type)
				&& ("java.io.InputStream".equals(type) || "java.io.Reader".equals(type));

		return result;
	}

	private boolean isOutputFile(final ScriptArgument arg) {
		final String type = arg.getType();
		return StringUtils.hasText(type)
				&& ("java.io.OutputStream".equals(type) || "java.io.Writer".equals(type));
	}

	private boolean isFile(final ScriptArgument arg) {
		return isInputFile(arg) || isOutputFile(arg);
	}

	// ------------------------------------------------------
	// Command implementation
	// ------------------------------------------------------

	public Options buildFileInOptions() {
		// "file path" is shown as the value name of every file option.
		final Options opts = buildOptionsFromScript("file path", new ScriptArgumentMatcher() {
			public boolean matches(final ScriptArgument arg) {
				return isInputFile(arg);
			}
		});
		return opts;
	}

	public Options buildFileOutOptions() {
		final Options opts = buildOptionsFromScript("file path", new ScriptArgumentMatcher() {
			public boolean matches(final ScriptArgument arg) {
				return isOutputFile(arg);
			}
		});
		return opts;
	}

	public Options buildOptions() {
		final Options opts = buildOptionsFromScript(null, new ScriptArgumentMatcher() {
			public boolean matches(final ScriptArgument arg) {
				return !isFile(arg);
			}
		});
		return opts;
	}

	/**
	 * Builds one option for each argument the matcher accepts. An unnamed argument at index 2
	 * becomes option "arg3". It is required unless marked optional, and it takes unlimited values
	 * when its list_mode is "list", one value otherwise. Without a fixed value name, the display
	 * name is the uncapitalized simple name of the type class, so Integer shows as "integer".
	 */
	private Options buildOptionsFromScript(final String cmdLineArgName, final ScriptArgumentMatcher matcher) {
		final Options opts = new Options();
		final ScriptArgument[] args = mScript.getArguments();
		for (int i = 0; i < args.length; i++) {
			final ScriptArgument arg = args[i];
			if (matcher.matches(arg)) {
				String name = arg.getName();
				if (!StringUtils.hasText(name)) {
					name = "arg" + (i + 1);
				}
				final Option opt = new Option(name, true, arg.getDescription());
				opt.setRequired(!arg.isOptional());
				int numberOfArgs = 1;
				if (isList(arg)) {
					numberOfArgs = Option.UNLIMITED_VALUES;
				}
				opt.setArgs(numberOfArgs);
				String actualArgName = cmdLineArgName;
				if (null == actualArgName) {
					final Class<?> argClass = arg.getTypeClass(String.class);
					actualArgName = argClass.getSimpleName();
					actualArgName = StringUtils.uncapitalize(actualArgName);
				}
				opt.setArgName(actualArgName);
				opts.addOption(opt);
			}
		}
		return opts;
	}

	/**
	 * Only the exact annotation value "list" turns on list mode.
	 */
	private boolean isList(final ScriptArgument arg) {
		final String listMode = arg.getAnnotationContainer().getAnnotationValue("list_mode");
		if (StringUtils.hasText(listMode) && "list".equals(listMode)) {
			return true;
		}
		return false;
	}

	/**
	 * A user without a required role gets an ordinary response listing the roles, not an
	 * exception. Any exception while collecting, converting or running is wrapped in
	 * CommandException.
	 */
	public CommandInvocationResponse process(final CommandLine cmdLine, final Arguments inputFilesArguments,
			final Arguments outputFilesArguments) throws CommandException {
		final List<Object> argValues = new ArrayList<Object>(4);
		// If no roles are required, the set is empty and every user may run the command.
		if (!this.mRequiredRoles.isEmpty() && !checkRoles(this.mRequiredRoles)) {
			String msg = "User is not allowed to use this feature. \n" + "Please login with a user that owns one of the following roles : \n";
			for (final String role : mRequiredRoles) {
				msg += "    - " + role + "\n";
			}
			return new CommandInvocationResponse(msg);
		}
		try {
			// fill arguments from command line
			final ScriptArgument[] args = mScript.getArguments();
			// Goes in declaration order because the collected values are passed to the script by
			// position.
			for (int i = 0; i < args.length; i++) {
				final ScriptArgument arg = args[i];
				String name = arg.getName();
				if (!StringUtils.hasText(name)) {
					name = "arg" + (i + 1);
				}
				arg.getType();
				String[] stringArgumentValues = null;
				if (isInputFile(arg)) {
					stringArgumentValues = inputFilesArguments.getArgument(name).getValues();
				} else if (isOutputFile(arg)) {
					stringArgumentValues = outputFilesArguments.getArgument(name).getValues();
				} else {
					stringArgumentValues = cmdLine.getOptionValues(name);
				}
				// A missing value becomes a one-element array holding null. A plain argument is
				// then converted from null, and a list argument becomes a one-element array of the
				// converted null.
				if (null == stringArgumentValues) {
					stringArgumentValues = new String[1];
				}
				final Class<?> argClass = arg.getTypeClass(String.class);
				if (isList(arg)) {
					final Object[] argValue = new Object[stringArgumentValues.length];
					for (int ind = 0; ind < stringArgumentValues.length; ind++) {
						// Each element is converted on its own, and the whole list reaches the
						// script as a single Object[] argument.
						final Object singleObjectValue = this.mExporter.getTypeConverter().convertIfNecessary(
								stringArgumentValues[ind], argClass);
						argValue[ind] = singleObjectValue;
					}
					argValues.add(argValue);
				} else {
					final Object argValue = this.mExporter.getTypeConverter().convertIfNecessary(
							stringArgumentValues[0], argClass);
					argValues.add(argValue);
				}
			}
			// The script to run is fetched from the scripting service by name on each call, not
			// taken from the wrapped NamedScript.
			final Script theScript = mExporter.getScriptingService().getScript(mScript.getName());
			final Object[] argsArray = argValues.toArray(new Object[0]);
			final Object result = theScript.run(argsArray);
			return new CommandInvocationResponse(result.toString());
		} catch (Exception e) {
			throw new CommandException(e);
		} finally {
			/*
			 * close the streams for the file arguments
			 */
			for (final Object argValue : argValues) {
				if (null != argValue && argValue instanceof Closeable) {
					final Closeable c = (Closeable) argValue;
					try {
						c.close();
					} catch (IOException ignore) {
						CAT.ignoreException("could not close IO for file argument", ignore);
						// intentionally ignored
					}
				}
			}
		}

	}

	@Override
	public String getDescription() {
		return mScript.getDescription();
	}


	// ------------------------------------------------------
	// Access
	// ------------------------------------------------------

	/**
	 * Look for the list of roles (if any) that user must have to run a named
	 * script command.
	 */
	private Set<String> getRequiredRoles(final NamedScript script) {
		final Set<String> requiredRoles = new HashSet<String>(4);
		final ScriptAnnotation accessAnnotation = mScript.getAnnotationContainer().getAnnotation(ACCESS_ANNOTATION);
		if (null != accessAnnotation) {
			final String roles = accessAnnotation.getAttributeValue(ACCESS_REQUIRED_ROLES);
			if (null != roles) {
				// Entries are trimmed, so "admin, ops" yields "admin" and "ops".
				final String[] reqRoles = roles.split(",");
				for (final String role : reqRoles) {
					if (StringUtils.hasText(role)) {
						requiredRoles.add(role.trim());
					}
				}
			}
		}
		return requiredRoles;
	}

	/**
	 * Any one required role is enough: returns true at the first current role whose name is in the
	 * set, matched case-sensitively.
	 */
	private boolean checkRoles(final Set<String> requiredRoles) {
		final Set<SecRole> roles = mExporter.getSecurityService().getCurrentRoles();
		for (final SecRole role : roles) {
			if (requiredRoles.contains(role.getName())) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------
	// Internal classes
	// ------------------------------------------------------

	private interface ScriptArgumentMatcher {
		boolean matches(ScriptArgument arg);
	}
}
