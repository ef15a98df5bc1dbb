/*
 * Fluent contract for collecting a script run's variables, positional arguments and scoping
 * topology object; each add or set returns the params, so calls chain.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.scripting.Args;
import com.raldaro.nitro.service.scripting.VariableName;

import java.util.Collection;
import java.util.Map;

public interface ScriptExecutionParams {

  ScriptExecutionParams addVariables(Map<String, Object> variables);

  ScriptExecutionParams addVariable(String key, Object value);

  ScriptExecutionParams addArgs(Collection<Object> args);

  ScriptExecutionParams addArgs(Object[] args);

  ScriptExecutionParams addArg(Object arg);

  ScriptExecutionParams setScopingObject(TopologyObject scopingObject);

  /**
   * Variables go in with String keys but come back keyed by VariableName.
   */
  Map<VariableName, Object> getVariables();

  Args getArgs();

  TopologyObject getScopingObject();
}
