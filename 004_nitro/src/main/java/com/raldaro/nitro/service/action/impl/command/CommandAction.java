package com.raldaro.nitro.service.action.impl.command;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.action.api.BaseAction;
import com.raldaro.nitro.service.action.api.SimpleActionParameterMetaData;
import com.raldaro.nitro.tools.parser.ActionCmdParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Executes system specific commands
 */

public class CommandAction extends BaseAction implements CommandActionMBean {
	// //////////////////////////
	// Fields
	//
	
	/** Logging facility */
	private static final LogCategory CAT = LogCategory.getInstance( CommandAction.class );
	
	/** Action instance command line and parameters */
	private String mCommand;
	/** Action instance environment variables */
	private String mEnvironmentVariables;
	
	
	// //////////////////////////
	// Methods
	//
	/** @see com.raldaro.nitro.service.action.api.BaseAction#getParametersMetadata() */
	public Collection<ActionParameterMetaData> getParametersMetadata() {
		return loadParametersMetaData();
	}


	/**
	 * Returns default values for global parameters describing result of the
	 * action execution.
	 *
	 * @return collection of parameter default values
	 */
	public Properties getDefaultValues() {
		// do not checkInit();
		mDefaultValues = loadDefaultValues();
		// Each call rebuilds the defaults from the current fields. Entries put into mDefaultValues
		// by setDefaultValues are therefore replaced with a freshly built set.
		return mDefaultValues;
	}


	/**
	 * Initialize instance variables of this object with the values of
	 * appropriate entries of the given default values.
	 */
	public void setDefaultValues(Properties defaultValues) {
		// do not checkInit();
		if (defaultValues == null) {
			// clear stored default values
			mDefaultValues = null;
		} else {
			// Keys that are missing leave both the field and the stored default unchanged. Only
			// keys that are present overwrite them.
			if (mDefaultValues == null) {
				mDefaultValues = new Properties();
			}
			if (defaultValues.containsKey("COMMAND_LINE")) {
				setCommand((String) defaultValues.get("COMMAND_LINE"));
				// The COMMAND_LINE entry is copied into the stored defaults as well as the field.
				// When the defaults were cleared by a null call or never loaded, an empty set is
				// created first.
				mDefaultValues.put("COMMAND_LINE", defaultValues.get("COMMAND_LINE"));
			}

			if (defaultValues.containsKey("ENVIRONMENT_VARIABLES")) {
				setEnvironmentVariables((String) defaultValues.get("ENVIRONMENT_VARIABLES"));
				mDefaultValues.put("ENVIRONMENT_VARIABLES", defaultValues.get("ENVIRONMENT_VARIABLES"));
			}

		}
	}
	
	
	/**
	 * Logs given string list at debug level.
	 *
	 * @param lstr
	 *            strings to be logged
	 */
	public void dumpStrList(List<String> lstr) {
		StringBuilder sb=new StringBuilder(80);
		sb.append("=== Dumping string list: "+lstr.size()+" strings\n");
		for(String s :lstr){
			sb.append(s).append("\n");
		}
		sb.append("=== End dumping string list");
		CAT.debug(sb.toString());
	}

	/** @see com.raldaro.nitro.service.action.api.BaseAction#invoke(Map) */
	public void invoke(Map<String, ActionParameter> parameters) throws ActionInvocationException {
		validateParameterMap(parameters);
			// gets command and arguments from action's parameters
			String command = getParameter(parameters, COMMAND_LINE);
			// A null command and an empty string are rejected alike. Whitespace-only text still
			// passes this check and goes on to the parser.
			if (command == null || command.equals("")) {
				CAT.log("invalidCommandToExecute", new Object[] { String.valueOf(command) });
				throw new ActionInvocationException("Invalid command [" + String.valueOf(command) + "] to execute!");
			}
			String envVarStr = getParameter(parameters, ENVIRONMENT_VARIABLES);

			// executes defined command or throws an appropriate exception
			List<String> lstr=ActionCmdParser.parseCmdLine(command);
			this.dumpStrList(lstr);
			// The parsed list goes to the process exactly as it is. The first element is the
			// executable and no shell is involved, so quoting and splitting depend entirely on
			// ActionCmdParser.
			ProcessBuilder processBuilder = new ProcessBuilder( lstr );

			// Parsed variables are added on top of the inherited environment of this process. A
			// parsed name that already exists replaces the inherited value.
			addEnvironmentVariables(processBuilder.environment(), envVarStr);
			
			// Merge error stream with output stream so it is clearer to debug problems
			processBuilder.redirectErrorStream(true);

			try {
				// The output has to be drained while waitFor blocks. Otherwise a child that fills
				// its pipe buffer can block forever and waitFor never returns.
				Process proc = processBuilder.start();
			
				// consumes the process output
	            StreamGobbler outputGobbler= new StreamGobbler(proc.getInputStream());
	            outputGobbler.start();

	            // waits for the process to finish
	    		int exitVal = proc.waitFor();
	    		// A non-zero exit code is only logged, so the action still completes normally.
	    		if(exitVal!=0){
	    			CAT.log("return.value.error", exitVal+"");
	    		}
			// end executing command
			} catch (Exception ioe) {
				// throw exception
				throw new ActionInvocationException(ioe);
			}
	}
		
	private static void addEnvironmentVariables(Map<String, String> envMap, String envVarStr)
			throws ActionInvocationException {

		envMap.putAll(ActionCmdParser.parseEnvironment(envVarStr));
	}


	/** @see com.raldaro.nitro.service.action.api.BaseAction#startService() */
	protected void startService() throws Exception {
		super.startService();
	}


	/** @see com.raldaro.nitro.service.action.api.BaseAction#stopService() */
	protected void stopService() throws Exception {
		super.stopService();
	}


	/**
	 * Returns command and arguments for the action to execute.
	 *
	 * @return action command
	 */
	protected String getCommand() {
		// do not checkInit();
		return mCommand;
	}


	/**
	 * Sets command and arguments for the action to execute.
	 *
	 * @param command
	 *            action command to be set
	 */
	protected void setCommand(String command) {
		// do not checkInit();
		mCommand = command;
	}


	/**
	 * Returns environment variables which shall be set for the executed
	 * operation
	 *
	 * @return exclamation mark separated environment variables in the form
	 *         <CODE>var1=value1!var2=value2</CODE>
	 */
	protected String getEnvironmentVariables() {
		return mEnvironmentVariables;
	}


	/**
	 * Sets environment variables which shall be set for the executed operation.
	 *
	 * @param environmentVariables
	 *            exclamation mark separated environment variables in the form
	 *            <CODE>var1=value1!var2=value2</CODE> to be set
	 */
	protected void setEnvironmentVariables(String environmentVariables) {
		// do not checkInit();
		mEnvironmentVariables = environmentVariables;
	}


	/**
	 * Returns default value of given parameter converted to string.
	 *
	 * @param parameterName
	 *            parameter name whose default value shall be returned
	 * @return default value converted to string or <CODE>null</CODE> if no
	 *         default value found for given parameter
	 */
	protected String getDefaultValueAsString(String parameterName) {
		// A null map from getDefaultValues is not handled here. When getCommand() is null,
		// loadDefaultValues leaves the entry out, unless assertions are enabled to fail first.
		Object defValObj = getDefaultValues().get(parameterName);
		return defValObj == null
				? null
				: defValObj instanceof String ? (String) defValObj : String.valueOf(defValObj);
	}


	/**
	 * Builds the metadata of the command line and environment variables
	 * parameters.
	 *
	 * @return collection of action parameter metadata informations
	 */
	private Collection<ActionParameterMetaData> loadParametersMetaData() {
		// do not checkInit();

		Collection<ActionParameterMetaData> parameterMetaData = new ArrayList<ActionParameterMetaData>();

		// command parameter metadata
		parameterMetaData.add(new SimpleActionParameterMetaData(COMMAND_LINE, String.class,
				"Executable command and arguments", true, getCommand()));

		// environment variables parameter metadata
		parameterMetaData.add(new SimpleActionParameterMetaData(ENVIRONMENT_VARIABLES, String.class,
				"Exclamation mark separated environment variables i.e. var1=name1!var2=name2!", false,
				getEnvironmentVariables()));

		return parameterMetaData;
	}


	/**
	 * Builds default values from the current command and environment
	 * variables.
	 *
	 * @return properties containing default values
	 */
	private Properties loadDefaultValues() {

		// default values
		assert getCommand() != null : "Must specify default command!";

		Properties properties = new Properties();

		if (getCommand() != null) {
			properties.put(COMMAND_LINE, getCommand());
		}

		// Properties rejects null values, so the optional environment string is stored only when
		// it is set.
		if (getEnvironmentVariables() != null) {
			properties.put(ENVIRONMENT_VARIABLES, getEnvironmentVariables());
		}
		return properties;
	}


	/**
	 * Gets parameter value as string.
	 * 
	 * @param parameters
	 *            action parameters
	 * @param parameterName
	 *            name of parameter
	 * @return parameter value converted to string
	 */
	private String getParameter(Map parameters, String parameterName) {
		if (parameters.containsKey(parameterName)) {
			// A key that is present with a null value falls back to the stored default. A missing
			// key returns null, which skips the default.
			Object paramObj = ((ActionParameter) parameters.get(parameterName)).getValue();
			return paramObj == null
					? getDefaultValueAsString(parameterName)
					: paramObj instanceof String ? (String) paramObj : String.valueOf(paramObj);
		} else {
			// For COMMAND_LINE, a missing key leads invoke to reject the call as an invalid
			// command.
			return null;
		}
	}

}
