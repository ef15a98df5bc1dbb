package com.raldaro.nitro.service.sl.interfaces.scripting;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;

import java.util.List;

import javax.script.Bindings;

public interface Scripting extends EntityLookupSupport {

  /**
   * lookup a cached script and run it.
   */
  String runScript(String scriptId, String mime) throws ScriptingException;

  /**
   * lookup a cached script and run it, specifying script arguments
   */
  String runScript(String scriptId, String mime, Object[] argv) throws ScriptingException;

  /**
   * lookup a cached script and run it. Additionally specify a scoping object.
   */
  String runScript( String scriptId, String mime, TopologyObject scopingObject) throws ScriptingException;


  /**
   * Runs a script by id with variables, arguments and scoping object gathered in a
   * ScriptExecutionParams; returns the raw result instead of a String.
   */
  Object runScript(String scriptId, ScriptExecutionParams sep) throws ScriptingException;


  /**
   * Takes the same params as runScript but looks up a named script by id.
   */
  Object runNamedScript(String scriptId, ScriptExecutionParams params) throws ScriptingException;
  /**
   * allow script services to test a parse/compilation, without actually running a script
   */
  void verifyScriptText(String scriptText) throws ScriptingException;

  /**
   * Unlike the other run methods, this declares ScriptException instead of ScriptingException.
   */
  Object runRemoteScript(String scriptId, Object[] argv) throws ScriptException;


  /****
   * script-lookup services
   ****/
  List<String> getAllScriptNames();
  Iterable<NamedScript> getAllNamedScripts();
  /**
   * Looks up a single entry of the set returned by getAllNamedScripts by its id.
   */
  NamedScript getNamedScript(String id);


  /****
   * script-text verifications services
   ****/
  List<String> getVariableNamesFromExpression(String language, String scriptText) throws ScriptQueryVerificationException, ScriptCompilationException, ScriptLanguageResolutionException, ScriptException;


  /****
   * script-execution services
   ****/
  ScriptExecutionParams createScriptExecutionParams();
  /**
   * Throws the javax.script exception type, not this package's ScriptException, which has the same
   * simple name.
   */
  Object eval(final String mime, final Bindings bindings) throws javax.script.ScriptException;
  List<String> getReservedScriptVariableNames();

  /**
   * Returns the runtimes that are active at the time of the call, as an array.
   */
  IScriptRuntime[] getActiveScriptRuntimes();
}
