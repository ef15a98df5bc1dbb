/*
 * Runs a command line on remote agent runtimes selected by host name, installation id and platform
 * info. invoke reads each parameter, falling back to the defaults in the shared metadata, and
 * turns each selection criterion into a Pattern: an exact literal match unless UseRegExp is
 * "true". It then asks the AgentManager for all remote runtimes, filters them in query order, and
 * runs the parsed command on each selected runtime in turn, waiting for each to exit.
 * setAgentManager must be called before invoke reaches the runtime query. A failure on one host is
 * logged and does not stop the remaining hosts.
 */
package com.raldaro.nitro.service.action.impl.command;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.action.api.BaseAction;
import com.raldaro.nitro.service.action.api.SimpleActionParameterMetaData;
import com.raldaro.nitro.service.agent.AgentManager;
import com.raldaro.nitro.service.agent.spi.PlatformInfo;
import com.raldaro.nitro.service.agent.spi.RemoteAgentHome;
import com.raldaro.nitro.service.agent.spi.RemoteRuntime;
import com.raldaro.nitro.tools.parser.ActionCmdParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class RemoteCommandAction extends BaseAction implements RemoteCommandActionMBean
{
	private static final LogCategory CAT = LogCategory.getInstance(RemoteCommandAction.class);

	// //////////////////////////
	// Constants
	//
	
	public static final String PARAM_HOST_NAME = "HostName";
	public static final String PARAM_REMOTE_HOME = "RemoteInstallationId";
	public static final String PARAM_PLATFORM_INFO = "PlatformInfo";
	public static final String PARAM_REGEXP = "UseRegExp";
	public static final String PARAM_MATCH_ALL = "MatchAll";
	public static final String PARAM_REMOTE_DIR = "RemoteWorkingDir";

	/**
	 * Limits how much of the command appears in log messages; a 100-character command is logged as
	 * its first 78 characters.
	 */
	private static final int MAX_CMD_LENGTH_FOR_LOG = 78;
	/**
	 * Joins OS name, version and architecture into the string matched by the PlatformInfo pattern.
	 * On its own it is also the value matched for a runtime without platform info.
	 */
	private static final String PLATFORM_INFO_SEP = " ";

	/**
	 * Built once when the class loads and shared by all instances. getParameter also reads its
	 * default values, so a parameter missing from this list cannot be read.
	 */
	private static final Collection<ActionParameterMetaData> sParametersMetadata = buildParametersMetadata();
	

	// //////////////////////////
	// Fields
	//

	private AgentManager mAgentManager;

	private static Collection<ActionParameterMetaData> buildParametersMetadata()
	{
		Collection<ActionParameterMetaData> metaData = new ArrayList<ActionParameterMetaData>();

		// The required parameters have no default. UseRegExp and MatchAll default to the string
		// "false".
		metaData.add(new SimpleActionParameterMetaData(CommandActionMBean.COMMAND_LINE, String.class,
			"Command to be executed remotely and its arguments", true, null));

		metaData.add(new SimpleActionParameterMetaData(CommandActionMBean.ENVIRONMENT_VARIABLES, String.class,
			"Environment variables separated with exclamation marks (e.g. name1=value1!name2=value2)", false, null));

		metaData.add(new SimpleActionParameterMetaData(PARAM_HOST_NAME, String.class,
			"Target host name", true, null));

		metaData.add(new SimpleActionParameterMetaData(PARAM_REMOTE_DIR, String.class,
			"Working directory on the remote machine", false, null));

		metaData.add(new SimpleActionParameterMetaData(PARAM_REMOTE_HOME, String.class,
			"Target installation ID (useful if there are more than one remote agents that support command execution)",
			false, null));

		metaData.add(new SimpleActionParameterMetaData(
			PARAM_PLATFORM_INFO,
			String.class,
			"Target platform specification. This parameter will be matched against platform info strings formatted according to this pattern: "
				+ "[OSName] [space] [OSVersion] [space] [OSArchitecture], " + "for example: 'windows 5.0 ia32'",
			false, null));

		metaData.add(new SimpleActionParameterMetaData(
			PARAM_REGEXP,
			String.class,
			"A flag indicating whether HostName, PlatformInfo and RemoteInstallationId parameters should be treated as regular expressions (true or false)",
			false, String.valueOf(Boolean.valueOf(false))));

		metaData.add(new SimpleActionParameterMetaData(
			PARAM_MATCH_ALL,
			String.class,
			"A flag indicating whether to run the command on all hosts that match the selection criteria. "
				+ "If set to false, the command will be executed only on the first matching host (true or false)", false,
			String.valueOf(Boolean.valueOf(false))));

		return metaData;
	}

	/** @see com.raldaro.nitro.service.action.api.BaseAction#getParametersMetadata() */
	@Override
	public Collection<ActionParameterMetaData> getParametersMetadata()
	{
		return sParametersMetadata;
	}

	/** @see com.raldaro.nitro.service.action.api.BaseAction#invoke(Map) */
	public void invoke(Map<String, ActionParameter> params) throws ActionInvocationException
	{
		validateParameterMap(params);

		String command = getParameter(params, CommandActionMBean.COMMAND_LINE);
		// trim() makes a command of only spaces, such as "   ", count as invalid.
		if (command == null || command.trim().length() == 0)
			throw new ActionInvocationException("Invalid command: '" + String.valueOf(command) + "'");
		// When ENVIRONMENT_VARIABLES is absent, its metadata default of null is what gets parsed.
		Map<String, String> envMap = ActionCmdParser.parseEnvironment(getParameter(params,
				CommandActionMBean.ENVIRONMENT_VARIABLES));
		String remoteWorkingDir = getParameter(params, PARAM_REMOTE_DIR);

		// The patterns are compiled before the state check. An invalid regular expression with
		// UseRegExp "true" therefore throws PatternSyntaxException even when the service is not
		// started.
		Pattern hostRE = getHostRegexpParam(params);
		Pattern remoteInstRE = getRemoteHomeRegexpParam(params);
		Pattern platformInfoRE = getPlatformInfoRegexpParam(params);
		// Boolean.valueOf is true only for "true" in any letter case. A null or any other text
		// means only the first matching runtime is used.
		boolean matchAll = Boolean.valueOf(getParameter(params, PARAM_MATCH_ALL));

		final String cmdInfo = command.substring(0, Math.min(command.length(), MAX_CMD_LENGTH_FOR_LOG));

		// state 3: service started
		if (this.getState() != 3)
		{
			// Returns without throwing; the Throwable is only there to record the caller's stack
			// in the log.
			CAT.log("serviceNotStarted", cmdInfo, new Throwable("Stack Trace"));
			return;
		}
		Collection<RemoteRuntime> targets = findRemoteRuntimes(hostRE, remoteInstRE, platformInfoRE, matchAll);

		if (targets.size() == 0)
		{
			// Logs the compiled pattern texts so a maintainer can see why no runtime was selected.
			CAT.log("noHostsMatched", new Object[] { cmdInfo, hostRE.pattern(), remoteInstRE.pattern(),
				platformInfoRE.pattern() });
			return;
		}

		// Parsed once and the same array is reused for every target.
		List<String> cmdList = ActionCmdParser.parseCmdLine(command);
		final String[] cmdArray = cmdList.toArray(new String[cmdList.size()]);

		// Targets run one after another, because exec waits for each process to exit before
		// returning.
		for (RemoteRuntime rr : targets)
			exec(rr, cmdArray, envMap, remoteWorkingDir, cmdInfo);

	}

	public void setAgentManager(AgentManager agentManager)
	{
		mAgentManager = agentManager;
	}

	private static void exec(RemoteRuntime rr, String[] cmdArray, Map<String, String> env, String remoteWorkingDir,
			String cmdInfo)
	{
		try
		{
			// Read inside the try, so an exception from getRemoteHomeId is also caught and logged.
			String host = rr.getRemoteHomeId().getHostName();
			CAT.debug("starting " + cmdInfo + " on " + host);
			Process process = rr.exec(cmdArray, env, remoteWorkingDir, false);
			CAT.debug("waiting for " + cmdInfo + " on " + host);
			// Blocks until the remote process exits; an interrupt is caught below and logged like
			// any other failure.
			int exitCode = process.waitFor();
			CAT.debug("exit code for " + cmdInfo + " = " + exitCode);
			if (exitCode != 0)
				CAT.log("execFailed", new Object[] { cmdInfo, host, String.valueOf(exitCode) });
		}
		catch (Exception ex)
		{
			// Every exception is logged with its host, so the loop in invoke goes on to the next
			// target.
			CAT.log("execFailed", new Object[] { cmdInfo, rr.getRemoteHomeId().getHostName(), ex.toString() }, ex);
		}
	}

	/**
	 * Uses find(), so a regular-expression criterion matches any substring unless it is anchored.
	 * With UseRegExp "true", host "db" matches "db01". Literal criteria are anchored by
	 * literalStringToRegexp, so "db" then matches only "db".
	 */
	private static boolean matches(RemoteRuntime rr, Pattern hostRE, Pattern installationRE, Pattern platformInfoRE)
	{
		RemoteAgentHome rh = rr.getRemoteHomeId();
		PlatformInfo pi = rr.getPlatformInfo();

		// Stays a single space when the runtime has no platform info. The default ".*" still
		// matches that, but a literal PlatformInfo such as "linux" does not.
		String piStr = PLATFORM_INFO_SEP;
		if (pi != null)
			piStr = pi.getOSName() + PLATFORM_INFO_SEP + pi.getOSVersion() + PLATFORM_INFO_SEP + pi.getArchitecture();

		if (!hostRE.matcher(rh.getHostName()).find())
			return false;
		if (!installationRE.matcher(rh.getLocalId()).find())
			return false;
		if (!platformInfoRE.matcher(piStr).find())
			return false;
		return true;
	}

	private Collection<RemoteRuntime> findRemoteRuntimes(Pattern hostRE, Pattern installationRE,
			Pattern platformInfoRE, boolean matchAll)
	{
		// Needs mAgentManager to be set by setAgentManager first.
		List<RemoteRuntime> rr = mAgentManager.queryAllRemoteRuntimes();
		return selectRemoteRuntimes(rr, hostRE, installationRE, platformInfoRE, matchAll);
	}

	private static Collection<RemoteRuntime> selectRemoteRuntimes(Collection<RemoteRuntime> src, Pattern hostRE,
			Pattern installationRE, Pattern platformInfoRE, boolean matchAll)
	{
		List<RemoteRuntime> selected = new ArrayList<RemoteRuntime>();
		for (RemoteRuntime remoteRuntime : src)
		{
			if (!matches(remoteRuntime, hostRE, installationRE, platformInfoRE))
				continue;

			selected.add(remoteRuntime);
			// With matchAll false, the loop stops at the first match, so only the earliest
			// matching runtime in query order is returned.
			if (matchAll == false)
				break;
		}
		return selected;
	}

	/** gets parameter value as string */
	private static String getParameter(Map<String, ActionParameter> params, String name)
	{
		// A parameter that is present but has a null value returns null, not the metadata default.
		// The value must be a String or the cast throws ClassCastException.
		ActionParameter p = params.get(name);
		if (p != null)
			return (String) p.getValue();

		// Check default value.
		for (ActionParameterMetaData pm : sParametersMetadata)
			if (pm.getName().equals(name))
				return (String) pm.getDefaultValue();

		// Only names declared in sParametersMetadata are accepted.
		throw new IllegalStateException("Unexpected parameter name: " + name);
	}

	private static Pattern getHostRegexpParam(Map<String, ActionParameter> params)
	{
		Pattern hostRE;

		// Host name regexp: regular expression or literal value
		String targetHost = getParameter(params, PARAM_HOST_NAME);
		// HostName has no ".*" fallback, unlike the other two criteria, so a host value is always
		// turned into a pattern.
		if (getUseRegexpParam(params))
			hostRE = Pattern.compile(targetHost);
		else
			hostRE = literalStringToRegexp(targetHost);
		return hostRE;
	}

	private static Pattern getRemoteHomeRegexpParam(Map<String, ActionParameter> params)
	{
		// Default when no installation id is given: ".*" matches every local id.
		Pattern remoteInstRE = Pattern.compile(".*");

		String remoteHomeStr = getParameter(params, PARAM_REMOTE_HOME);
		if (remoteHomeStr != null)
		{
			if (getUseRegexpParam(params))
				remoteInstRE = Pattern.compile(remoteHomeStr);
			else
				remoteInstRE = literalStringToRegexp(remoteHomeStr);
		}
		return remoteInstRE;
	}

	private static Pattern getPlatformInfoRegexpParam(Map<String, ActionParameter> params)
	{
		Pattern re = Pattern.compile(".*");
		String platformInfoStr = getParameter(params, PARAM_PLATFORM_INFO);
		if (platformInfoStr != null)
		{
			if (getUseRegexpParam(params))
				re = Pattern.compile(platformInfoStr);
			else
				re = literalStringToRegexp(platformInfoStr);
		}
		return re;
	}

	private static boolean getUseRegexpParam(Map<String, ActionParameter> params)
	{
		return Boolean.valueOf(getParameter(params, PARAM_REGEXP));
	}

	private static Pattern literalStringToRegexp(String str)
	{
		// Pattern.quote escapes metacharacters and the anchors force a whole-string match. For
		// example, "host.a" matches only "host.a", not "hostXa" or "myhost.a".
		return Pattern.compile("^" + Pattern.quote(str) + "$");
	}
}
