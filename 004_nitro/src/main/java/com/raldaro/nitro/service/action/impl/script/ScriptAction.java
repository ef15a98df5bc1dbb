/*
 * Runs a named script from the ScriptingService, passing ten positional arguments and, when the
 * map carries a scoping object id, that id too. Two metadata views exist: the generic one lists
 * the selective script name, the optional scoping id and Argument1 to Argument10, and the
 * selective one, built after a script name is chosen, lists that name followed by one mandatory
 * entry per parameter name the script declares. Unknown scripts surface as
 * ParameterSelectionException during selection and as ActionInvocationException during invoke.
 */
package com.raldaro.nitro.service.action.impl.script;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.action.api.BaseAction;
import com.raldaro.nitro.service.action.api.ParameterSelectionException;
import com.raldaro.nitro.service.action.api.SimpleActionParameterMetaData;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.scripting.ScriptingService;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptNotAvailableException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ScriptAction extends BaseAction implements ScriptActionMBean {

	public static final String SCRIPT_NAME = "Script name";
	public static final String SCOPING_ID_NAME = "Scoping object id";
	public static final String ARGUMENTS_NAME_BASE = "Argument";
	/**
	 * Shared by prepareArguments and the generic metadata, so the argument array length and the
	 * number of listed argument parameters stay equal.
	 */
	public static final int ARGUMENTS_COUNT = 10;

	protected ScriptingService mScriptingService;

	private static final LogCategory CAT = LogCategory.getInstance(ScriptAction.class);

	/**
	 * Executes a script.
	 * 
	 * @throws ActionInvocationException
	 *             If the action fails to complete.
	 */
	public void invoke(Map<String, ActionParameter> parameters) throws ActionInvocationException {
		// Requires a script-name entry in the map; its value must be a String.
		String scriptName = (String) parameters.get(SCRIPT_NAME).getValue();
		Object[] arguments = prepareArguments(parameters);

		try {
			Script script = mScriptingService.getScript(scriptName);
			// The key's presence alone picks the scoped run, so an entry with a null value still
			// goes to the scoped overload.
			if (parameters.containsKey(SCOPING_ID_NAME)) {
				script.run((String) parameters.get(SCOPING_ID_NAME).getValue(), arguments);
			} else {
				script.run(arguments);
			}
		} catch (ScriptNotAvailableException e) {
			CAT.log("ScriptNotFound", scriptName);
			throw new ActionInvocationException("Cannot find the script: " + (String) parameters.get(SCRIPT_NAME).getValue(), e);
		} catch (Throwable e) {
			CAT.log("ScriptExecutionFailed", new Object[] { scriptName, e });
			throw new ActionInvocationException("Script execution failed: " + e, e);
		}
	}

	private Object[] prepareArguments(Map<String, ActionParameter> parameters) {
		// Names are one-based: a map with Argument1 and Argument3 gives {v1, null, v3} followed by
		// seven nulls, always ten slots.
		Object args[] = new Object[ARGUMENTS_COUNT];
		for (int i = 0; i < ARGUMENTS_COUNT; i++) {
			String argName = ARGUMENTS_NAME_BASE + (i + 1);
			Object value = null;
			if (parameters.containsKey(argName)) {
				value = parameters.get(argName).getValue();
			}
			args[i] = value;
		}

		return args;
	}

	@Override
	protected void startService() throws Exception {
		// A fresh empty Properties is assigned before the base start-up, so the base sees a
		// non-null, empty default map.
		mDefaultValues = new Properties();
		super.startService();
	}

	/**
	 * Gets the parameters metadata for the action once the selective script name parameter is chosen: the script name
	 * followed by one mandatory parameter per parameter name declared by the script.
	 * 
	 * @return The parameters metadata.
	 */
	public Collection<ActionParameterMetaData> getParametersMetadata(Map<String, ActionParameter> selectiveParameters)
			throws ParameterSelectionException {

		String scriptName = (String) selectiveParameters.get(SCRIPT_NAME).getValue();

		Collection<ActionParameterMetaData> parameterMetaData = new ArrayList<ActionParameterMetaData>();
		try {
			Script script = mScriptingService.getScript(scriptName);
			// The script-name entry carries the chosen name as its default value and stays
			// selective.
			SimpleActionParameterMetaData scriptMetaData = new SimpleActionParameterMetaData(SCRIPT_NAME,
					ScriptNameParameter.class, "Name of the script to run", true, scriptName);
			scriptMetaData.setSelective(true);
			parameterMetaData.add(scriptMetaData);
			List<String> params = script.getParameterNames();
			// Entries follow the script's list order; each is mandatory, typed Object, and uses
			// its name as its description.
			for (String paramName : params) {
				parameterMetaData.add(new SimpleActionParameterMetaData(paramName, Object.class, paramName, true, null));
			}

			return parameterMetaData;
		} catch (ScriptNotAvailableException e) {
			throw new ParameterSelectionException(e);
		}
	}

	/**
	 * Gets the parameters metadata for the action: the selective script name, the optional scoping object id and the
	 * generic script arguments.
	 * 
	 * @return The parameters metadata.
	 */
	public Collection<ActionParameterMetaData> getParametersMetadata() {
		Collection<ActionParameterMetaData> parameterMetaData = new ArrayList<ActionParameterMetaData>();
		SimpleActionParameterMetaData scriptMetaData = new SimpleActionParameterMetaData(SCRIPT_NAME, ScriptNameParameter.class,
				"Name of the script to run", true, null);
		scriptMetaData.setSelective(true);
		parameterMetaData.add(scriptMetaData);
		parameterMetaData.add(new SimpleActionParameterMetaData(SCOPING_ID_NAME, TopologyObjectIDParameter.class,
				"Scoping topology object id", false, null));

		// Twelve entries in all: script name, scoping id and Argument1 through Argument10, all
		// optional except the script name.
		for (int i = 1; i <= ARGUMENTS_COUNT; i++) {
			parameterMetaData.add(new SimpleActionParameterMetaData(ARGUMENTS_NAME_BASE + i, Object.class, "Script parameter " + i,
					false, null));
		}

		return parameterMetaData;
	}

	/**
	 * @param scriptingService
	 *            the scriptingService to set
	 */
	public void setScriptingService(ScriptingService scriptingService) {
		this.mScriptingService = scriptingService;
	}
}
