/*
 * Collects the inputs for one script run: positional arguments, named variables and an optional
 * scoping topology object. Each mutator returns this same instance, so calls can be chained.
 * Instances come from ScriptingBean.createScriptExecutionParams and are passed to
 * ScriptingBean.runScript, which hands them to the compiled script.
 */
package com.raldaro.nitro.service.sl.impl.scripting;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.scripting.Args;
import com.raldaro.nitro.service.scripting.VariableName;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class ScriptExecutionParamsImpl implements ScriptExecutionParams
{

	private Args						args;
	/**
	 * Keys are VariableName wrappers of the given strings; a later put with an equal key replaces
	 * the earlier value.
	 */
	private Map<VariableName, Object>	variables;
	private TopologyObject 				scopingObject;

	ScriptExecutionParamsImpl()
	{
		this.variables = new HashMap<VariableName, Object>(4); // small initial capacity
		this.args = new Args();
	}

	public TopologyObject getScopingObject()
	{
		return (scopingObject);
	}

	public Args getArgs()
	{
		return (args);
	}

	public Map<VariableName, Object> getVariables()
	{
		return (variables);
	}

	public ScriptExecutionParams setScopingObject(TopologyObject topologyObject)
	{
		this.scopingObject = topologyObject;
		return (this);
	}

	public ScriptExecutionParams addArg(Object arg)
	{
		this.args.add(arg);
		return (this);
	}

	public ScriptExecutionParams addArgs(Object[] args)
	{
		for (Object o : args)
		{
			this.args.add(o);
		}
		return (this);
	}

	public ScriptExecutionParams addArgs(Collection<Object> args)
	{
		this.args.addAll(args);
		return (this);
	}

	public ScriptExecutionParams addVariable(String name, Object value)
	{
		this.variables.put(new VariableName(name), value);
		return (this);
	}
	
	public ScriptExecutionParams addVariables(Map<String, Object> variables)
	{
		// A null map adds nothing and still returns this, so a chain of calls is not broken.
		if (null != variables)
		{
			VariableName varName;
			for (String name : variables.keySet())
			{
				varName = new VariableName(name);
				this.variables.put(varName, variables.get(name));
			}
		}
		return (this);
	}
}
