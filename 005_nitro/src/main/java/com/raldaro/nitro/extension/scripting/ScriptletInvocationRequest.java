package com.raldaro.nitro.extension.scripting;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.Map;

/**
 * A request to invoke a scriptlet against a script runtime (C# scripting engine).
 * The script can take a set of named arguments and a return value.  It is expected
 * that the script will understand how to handle these.
 */
public interface ScriptletInvocationRequest {

	/**
	 * @return an ordered series of arguments that will be passed to the script.
	 */
	public Object[] getArgs();
	
	/**
	 * @return an unmodifiable map of variables created by other invocations in the current context.
	 * Variable values stored here are meant to act as shared data between multiple script invocations.
	 * This is a read-only structure that contains history of prior invocations.
	 * If no variables were set, this list will be empty.  Variables that have values of
	 * null will not be populated within this set.
	 */
	public Map<String, Object> getVariables();
	
	/**
	 * @return the object on which the execution is scoped.  This may be null if the script has no
	 * particular scoping restrictions.
	 */
	public TopologyObject getScopingObject();
	
	/**
	 * @return Gets the time the snapshot being evaluated is taken as per the client's view.  
	 * Snapshots synchronized at on-prem Operations Server's time.
	 * This may be populated even if {@link #getScopingObject()} returns null.
	 */
	public long getEvaluationTime();
	
}
