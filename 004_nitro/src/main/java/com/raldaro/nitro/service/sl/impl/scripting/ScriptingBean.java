package com.raldaro.nitro.service.sl.impl.scripting;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.scripting.IScriptRuntime;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDescriptor;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptingException;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;

import java.util.ArrayList;
import java.util.List;

import javax.script.Bindings;

public class ScriptingBean implements Scripting {
    private ScriptingServiceMBean mScriptingService;

    @Auditable
    public String runScript(String uuid, String scriptText)
            throws ScriptingException {
        // Delegates with an empty argument array rather than null.
        return (runScript(uuid, scriptText, new Object[0]));
    }

    @Auditable
    public String runScript(String uuid, String scriptText, Object[] args)
            throws ScriptingException {
        try {
            final Object result = this.mScriptingService.runRemoteScript(scriptText, args);
            // A null script result is returned as an empty string, so callers cannot tell null
            // from an empty result.
            return result == null ? "" : String.valueOf(result);
        } catch (ScriptException e) {
            // Only the message is carried over; the original cause and stack trace are dropped.
            throw new ScriptingException(e.getMessage());
        }
    }

    @Auditable
    public String runScript(String uuid, String scriptText,
                            TopologyObject scopingObject) throws ScriptingException {
        try {
            // The text is compiled on every call before being run against the scoping object.
            final Script compiledScript = this.mScriptingService
                    .compileScript(ScriptDescriptor.newDescriptor(scriptText));

            final Object result = compiledScript.run(scopingObject);
            return result == null ? "" : String.valueOf(result);
        } catch (ScriptException e) {
            throw new ScriptingException(e.getMessage());
        }
    }

    @Override
    public List<String> getVariableNamesFromExpression(String ruleVarExpression, String scopingQuery)
            throws ScriptingException {
      try {
        // A null, empty or whitespace-only scoping query selects the single-argument verification.
        if (scopingQuery == null || scopingQuery.trim().equals("")) {
            this.mScriptingService.verifyExpressionText(ruleVarExpression);
        } else {
            this.mScriptingService.verifyExpressionText(ruleVarExpression, scopingQuery);
        }

        // Verification runs first so invalid text fails before compilation; the result lists
        // preprocessed variable names in the order the compiled script reports them.
        final Script compiledScript = this.mScriptingService.compileScript(ScriptDescriptor.newDescriptor(ruleVarExpression));

        final List<String> returnList = new ArrayList<String>();
        for (ScriptPPVariable pvar : compiledScript.getPreprocessedVariables()) {
            returnList.add(pvar.getVariableName().getName());
        }
        return returnList;
      } catch (ScriptException e) {
        throw new ScriptingException(e);
      }
    }

    public void setScriptingService(ScriptingServiceMBean scriptingService) {
        this.mScriptingService = scriptingService;
    }

    public List<String> getAllScriptNames() {
        return this.mScriptingService.getAllScriptNames();
    }

    public EntityInfo getByID(String id) throws ServiceLayerException {
        // Wraps whatever the service returns; a null script yields a bean whose getters throw.
        return new PersistableScriptBean(this.mScriptingService.getPersistableScript(id));
    }

    public ScriptExecutionParams createScriptExecutionParams() {
        return new ScriptExecutionParamsImpl();
    }

    @Auditable
    public Object runScript(String scriptText, ScriptExecutionParams params) throws ScriptingException {
        try {
            final Script script = this.mScriptingService.compileScript(ScriptDescriptor.newDescriptor(scriptText));
            // Returns the raw result object, unlike the String overloads, which convert it.
            return script.run(params);
        } catch (ScriptException e) {
            throw new ScriptingException(e.getMessage());
        }
    }

    @Auditable
    public Object runNamedScript(String scriptName, ScriptExecutionParams params) throws ScriptingException {
        try {
            // Looks up an existing script by name instead of compiling text.
            final Script script = this.mScriptingService.getScript(scriptName);
            return script.run(params);
        } catch (ScriptException e) {
            throw new ScriptingException(e.getMessage());
        }
    }

    @Auditable
    public void verifyScriptText(String script) throws ScriptingException {
        try {
            this.mScriptingService.verifyScriptText(script);
        } catch (Exception e) {
            // Any exception is wrapped with its cause, unlike the run methods, which keep only the
            // message.
            throw new ScriptingException(e);
        }
    }

    @Override
    public Object runRemoteScript(String scriptText, Object[] args) throws ScriptingException {
        try {
            return this.mScriptingService.runRemoteScript(scriptText, args);
        } catch (ScriptException e) {
            throw new ScriptingException(e);
        }
    }

    @Override
    public Object eval(String script, Bindings parameters) throws ScriptingException {
        try {
            return this.mScriptingService.eval(script, parameters);
        } catch (javax.script.ScriptException e) {
            throw new ScriptingException(e);
        }
    }

    @Override
    public List<String> getReservedScriptVariableNames() {
        return this.mScriptingService.getReservedScriptVariableNames();
    }

    @Override
    public IScriptRuntime[] getActiveScriptRuntimes() {
        // Cast from the service's return type; it fails at runtime if the array is not an
        // IScriptRuntime array.
        return (IScriptRuntime[]) this.mScriptingService.getActiveScriptRuntimes();
    }

    @Override
    public Iterable<NamedScript> getAllNamedScripts() {
        return this.mScriptingService.getAllNamedScripts();
    }

    @Override
    public NamedScript getNamedScript(String scriptName) {
        return this.mScriptingService.getNamedScript(scriptName);
    }
}
