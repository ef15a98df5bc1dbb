package com.raldaro.nitro.service.sl.interfaces.scripting;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.EntityLookupSupport;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;

import java.util.List;

import javax.script.Bindings;

/**
 * Entry point for defining, preparing, verifying and invoking scripts, both ad hoc and named.
 */
public interface Scripting extends EntityLookupSupport {
    @Deprecated
    void verifyScriptText(String scriptText) throws ScriptingException;

    @Deprecated // use prepareNamedScript
    Object runNamedScript(String namedScriptId, ScriptExecutionParams params) throws ScriptingException;

    @Deprecated // use ScriptDefinition
    String runScript(String name, String scriptText) throws ScriptingException;

    @Deprecated // use prepareNamedScript
    String runScript(String name, String scriptText, Object[] args) throws ScriptingException;

    @Deprecated // use prepareNamedScript
    String runScript(String name, String scriptText, TopologyObject scopingObject) throws ScriptingException;

    // run an ad-hoc script source
    @Deprecated // use ScriptDefinition
    Object runScript(String name, ScriptExecutionParams params) throws ScriptingException;

    // create an ad-hoc script source
    ScriptDefinition createScriptDefinition(String name);

    // prepare a named script
    PreparedScript prepareNamedScript(String namedScriptId) throws ScriptingException;

    // invoke a prepared script
    Object invoke(ScriptInvocation invocation) throws ScriptingException;

    // verify an ad-hoc script source
    void verify(ScriptVerification verification) throws ScriptingException;
    
    // get used registry variable names from the script
    String[] getUsedRegistryVariableNames(PreparedScript source) throws ScriptCompilationException, ScriptNotAvailableException;

    ///CLOVER:OFF
    @Deprecated // use ScriptDefinition
    ScriptExecutionParams createScriptExecutionParams();

    @Deprecated
    Object runRemoteScript(String scriptText, Object[] args) throws ScriptingException;

    // low-level javax.script evaluation utility method
    @Deprecated
    Object eval(String scriptText, Bindings bindings) throws ScriptingException;
    ///CLOVER:ON

    List<String> getAllScriptNames();
    /**
     * Returns metadata for every named script known to the service.
     */
    Iterable<NamedScript> getAllNamedScripts();
    /**
     * Looks a named script up by its name.
     */
    NamedScript getNamedScript(String name);
    /**
     * Lists the variable names used in an expression, taking the scoping expression into account.
     */
    List<String> getVariableNamesFromExpression(String expression, String scopingExpression) throws ScriptingException;
    
    /**
     * Names that script variables may not take.
     */
    List<String> getReservedScriptVariableNames();
    
    ///CLOVER:OFF
    IScriptRuntime[] getActiveScriptRuntimes();
    ///CLOVER:ON
}
