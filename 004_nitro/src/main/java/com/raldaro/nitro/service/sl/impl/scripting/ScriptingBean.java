/*
 * Implements the Scripting service layer by delegating to a ScriptingServiceMBean and turning its
 * ScriptException, or javax.script.ScriptException for eval, into ScriptingException. Besides
 * one-shot runs, it offers a staged path: createScriptDefinition builds a Definition, whose
 * prepare compiles it into a Prepared, whose invocation or evaluation gives an Invocation. The
 * caller fills that Invocation with arguments, variables, scope and time, then passes it to
 * invoke. prepareNamedScript enters the same path from a stored script. The scripting service must
 * be set through setScriptingService before any call, since every method reads it.
 */
package com.raldaro.nitro.service.sl.impl.scripting;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.scripting.ScriptingServiceMBean;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;
import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.scripting.QueryResultCache;
import com.raldaro.nitro.service.scripting.VariableName;
import com.raldaro.nitro.service.sl.interfaces.scripting.IScriptRuntime;
import com.raldaro.nitro.service.sl.interfaces.scripting.PreparedScript;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptCompilationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDefinition;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptInvocation;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptNotAvailableException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptVerification;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDescriptor;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptingException;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.script.Bindings;

public class ScriptingBean implements Scripting {
    private ScriptingServiceMBean mScriptingService;

    @Auditable
    public String runScript(String uuid, String scriptText)
            throws ScriptingException {
        // Delegates with an empty argument array, so the result gets the same string conversion as
        // the three-argument form.
        return (runScript(uuid, scriptText, new Object[0]));
    }

    @Auditable
    public String runScript(String uuid, String scriptText, Object[] args)
            throws ScriptingException {
        try {
            final Object result = this.mScriptingService.runRemoteScript(scriptText, args);
            // A null result becomes an empty string; anything else is converted with
            // String.valueOf, so an Integer 42, for example, gives "42".
            return result == null ? "" : String.valueOf(result);
        } catch (ScriptException e) {
            // Only the message of the ScriptException is kept; its stack trace is not chained to
            // the new exception.
            throw new ScriptingException(e.getMessage());
        }
    }

    @Auditable
    public String runScript(String uuid, String scriptText,
                            TopologyObject scopingObject) throws ScriptingException {
        try {
            // The text is compiled afresh on each call and then run against the scoping object; a
            // null result maps to an empty string as above.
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
        // A null or whitespace-only scoping query selects the single-argument check; for example "
        // " trims to "". Any other query checks the expression against that query. Verification
        // runs before compilation, so an invalid expression fails here first.
        if (scopingQuery == null || scopingQuery.trim().equals("")) {
            this.mScriptingService.verifyExpressionText(ruleVarExpression);
        } else {
            this.mScriptingService.verifyExpressionText(ruleVarExpression, scopingQuery);
        }

        final Script compiledScript = this.mScriptingService.compileScript(ScriptDescriptor.newDescriptor(ruleVarExpression));

        final List<String> returnList = new ArrayList<String>();
        // Names come from the variables found by the compiled script's preprocessor, in the order
        // it returns them; an expression without such variables gives an empty list.
        for (ScriptPPVariable pvar : compiledScript.getPreprocessedVariables()) {
            returnList.add(pvar.getVariableName().getName());
        }
        return returnList;
      } catch (ScriptException e) {
        // Here the ScriptException is chained as the cause, unlike in the runScript overloads.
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
        // Wraps the persistable script found for the id; the wrapper reads id, name and version
        // from it on each call.
        return new PersistableScriptBean(this.mScriptingService.getPersistableScript(id));
    }

    public ScriptExecutionParams createScriptExecutionParams() {
        // Returns a fresh, empty parameter set for runScript(String, ScriptExecutionParams).
        return new ScriptExecutionParamsImpl();
    }

    @Auditable
    public Object runScript(String scriptText, ScriptExecutionParams params) throws ScriptingException {
        try {
            // The text is compiled on every call; to reuse one compilation, use
            // createScriptDefinition and prepare.
            final Script script = this.mScriptingService.compileScript(ScriptDescriptor.newDescriptor(scriptText));
            return script.run(params);
        } catch (ScriptException e) {
            throw new ScriptingException(e.getMessage());
        }
    }

    @Auditable
    public Object runNamedScript(String scriptName, ScriptExecutionParams params) throws ScriptingException {
        try {
            // Looks up an already stored script by name instead of compiling text.
            final Script script = this.mScriptingService.getScript(scriptName);
            return script.run(params);
        } catch (ScriptException e) {
            throw new ScriptingException(e.getMessage());
        }
    }

    @Auditable
    public void verifyScriptText(String script) throws ScriptingException {
        try {
            // Any Exception, including runtime ones, is wrapped, so callers see only
            // ScriptingException.
            this.mScriptingService.verifyScriptText(script);
        } catch (Exception e) {
            throw new ScriptingException(e);
        }
    }

    @Override
    public Object runRemoteScript(String scriptText, Object[] args) throws ScriptingException {
        try {
            // Unlike the String-returning runScript, this returns the raw result without
            // conversion, and null stays null.
            return this.mScriptingService.runRemoteScript(scriptText, args);
        } catch (ScriptException e) {
            throw new ScriptingException(e);
        }
    }

    @Override
    public Object eval(String script, Bindings parameters) throws ScriptingException {
        try {
            // eval fails with the standard javax.script exception, not the service's own
            // ScriptException, hence the separate catch.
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
        // The array returned by the service is cast to the interface array type.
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

    /**
     * An ad-hoc script source holding the given script text.
     */
    public ScriptDefinition createScriptDefinition(String scriptText) {
        // Nothing is compiled yet; compilation happens in prepare, using any name and cartridge
        // context set before it.
        return new Definition(scriptText);
    }

    @Auditable
    public PreparedScript prepareNamedScript(String namedScriptId) throws ScriptingException {
        try {
            // Holds the stored script as returned by the service; only a missing script is turned
            // into a ScriptingException here.
            return new Prepared(this.mScriptingService.getScript(namedScriptId));
        } catch (ScriptNotAvailableException e) {
            throw new ScriptingException(e);
        }
    }

    /**
     * Runs the prepared script of the invocation with its arguments and variables, scoped to its
     * object (or object id) when one is set, at its time (now when none is set).
     */
    @Auditable
    public Object invoke(ScriptInvocation invocation) throws ScriptingException {
        // Only Invocation objects made by Prepared are accepted, because the compiled Script is
        // read from their private state.
        if (!(invocation instanceof Invocation)) {
            throw new ScriptingException("Invocation was not made by a prepared script of this service");
        }
        final Invocation inv = (Invocation) invocation;
        final Script script = inv.mPrepared.mScript;
        // An unset time means the current clock time in milliseconds at the moment of the call.
        final long when = inv.getWhen() != null ? inv.getWhen().longValue() : System.currentTimeMillis();
        // A cache of any other type, or no cache, is passed on as null.
        final QueryResultCache cache = inv.getQueryResultCache() instanceof QueryResultCache
                ? (QueryResultCache) inv.getQueryResultCache() : null;
        // Variable names are turned into VariableName keys in a new map, so the invocation's own
        // map is left unchanged.
        final Map<VariableName, Object> variables = new HashMap<VariableName, Object>();
        for (Map.Entry<String, Object> entry : inv.getVariables().entrySet()) {
            variables.put(new VariableName(entry.getKey()), entry.getValue());
        }
        try {
            // Scope precedence: a set object wins; otherwise a non-blank id is used; otherwise the
            // script runs unscoped. For example, an id of "  " trims to length 0 and falls through
            // to the unscoped run.
            if (inv.getScopingObject() != null) {
                return script.run(inv.getScopingObject(), inv.getAllArgs(), when, cache,
                        inv.isRequiresCoherentResults(), variables);
            }
            if (inv.getScopingObjectId() != null && inv.getScopingObjectId().trim().length() > 0) {
                return script.run(inv.getScopingObjectId(), inv.getAllArgs(), when, cache,
                        inv.isRequiresCoherentResults(), variables);
            }
            // All three run paths get the same arguments, time, cache, coherence flag and
            // variables.
            return script.run(inv.getAllArgs(), when, cache, inv.isRequiresCoherentResults(), variables);
        } catch (ScriptException e) {
            throw new ScriptingException(e);
        }
    }

    /**
     * Verifies the script text of the verification's definition, with its scoping query if set.
     */
    @Auditable
    public void verify(ScriptVerification verification) throws ScriptingException {
        // Expects a Verification from Definition.verification(). The scoping query is passed as
        // set, and is null when setScopingQueryText was never called.
        final Verification ver = (Verification) verification;
        try {
            this.mScriptingService.verifyScriptText(ver.mDefinition.getText(), ver.mScopingQueryText);
        } catch (ScriptException e) {
            throw new ScriptingException(e);
        }
    }

    /**
     * The scripting service keeps no record of the registry variables a script reads, so no
     * names can be given: the result is always empty.
     */
    public String[] getUsedRegistryVariableNames(PreparedScript source)
            throws ScriptCompilationException, ScriptNotAvailableException {
        return new String[0];
    }

    /**
     * Script text with name and context, compiled through the scripting service on prepare.
     */
    private class Definition implements ScriptDefinition {
        private final String mText;
        private String mName;
        private String mWcfModuleId;
        private ClassLoader mClassLoader;
        /**
         * Holds the cartridge name and version under fixed keys; prepare copies each entry into
         * the descriptor as a context variable.
         */
        private final Map<String, String> mContext = new HashMap<String, String>(4);

        Definition(String text) {
            mText = text;
        }

        public ScriptDefinition setName(String name) {
            mName = name;
            return this;
        }

        public String getText() {
            return mText;
        }

        public String getName() {
            return mName;
        }

        /**
         * Kept with the definition only; the scripting service compiles without module.
         */
        public ScriptDefinition setWcfModuleId(String wcfModuleId) {
            mWcfModuleId = wcfModuleId;
            return this;
        }

        public ScriptDefinition setCartridgeName(String cartridgeName) {
            mContext.put("cartridgeName", cartridgeName);
            return this;
        }

        public ScriptDefinition setCartridgeVersion(String cartridgeVersion) {
            mContext.put("cartridgeVersion", cartridgeVersion);
            return this;
        }

        /**
         * Kept with the definition only; the scripting service compiles with its own loader.
         */
        public ScriptDefinition setClassLoader(ClassLoader classLoader) {
            mClassLoader = classLoader;
            return this;
        }

        public PreparedScript prepare() throws ScriptingException {
            // The name is null if setName was never called; it is set on the descriptor as is.
            final ScriptDescriptor descriptor = ScriptDescriptor.newDescriptor(mText).setName(mName);
            // HashMap iteration order is not fixed, so context variables may be added in any
            // order.
            for (Map.Entry<String, String> entry : mContext.entrySet()) {
                descriptor.addContextVariable(entry.getKey(), entry.getValue());
            }
            try {
                // Being an inner class lets prepare reach the enclosing bean's scripting service;
                // each call compiles anew and returns a new Prepared.
                return new Prepared(mScriptingService.compileScript(descriptor));
            } catch (ScriptException e) {
                throw new ScriptingException(e);
            }
        }

        public ScriptVerification verification() {
            // Each call gives a new Verification bound to this definition; its scoping query
            // starts as null.
            return new Verification(this);
        }
    }

    /**
     * Pairs a Definition with an optional scoping query; verify reads both fields directly.
     */
    private static class Verification implements ScriptVerification {
        private final Definition mDefinition;
        private String mScopingQueryText;

        Verification(Definition definition) {
            mDefinition = definition;
        }

        public ScriptVerification setScopingQueryText(String text) {
            mScopingQueryText = text;
            return this;
        }
    }

    /**
     * Holds one compiled Script; every invocation made from it shares that Script, so one
     * compilation can serve many runs.
     */
    private static class Prepared implements PreparedScript {
        private final Script mScript;

        Prepared(Script script) {
            mScript = script;
        }

        public ScriptInvocation invocation() {
            // The two factory methods differ only in the evaluation flag they set.
            return new Invocation(this, false);
        }

        public ScriptInvocation evaluation() {
            return new Invocation(this, true);
        }
    }

    /**
     * Arguments, variables, scope and time of one call of a prepared script.
     */
    private static class Invocation implements ScriptInvocation {
        private final Prepared mPrepared;
        /**
         * Fixed at construction: false from invocation(), true from evaluation().
         */
        private final boolean mEvaluation;
        private final List<Object> mArgs = new ArrayList<Object>();
        /**
         * Arguments given by parameter name; they fill the script parameters after the positional
         * ones.
         */
        private final Map<String, Object> mNamedArgs = new LinkedHashMap<String, Object>();
        private final Map<String, Object> mVariables = new HashMap<String, Object>(4);
        private TopologyObject mScopingObject;
        private String mScopingObjectId;
        /**
         * Defaults to true, so results are required to be coherent unless the caller turns this
         * off.
         */
        private boolean mRequiresCoherentResults = true;
        /**
         * Typed as Object here; invoke uses it only when it is a QueryResultCache.
         */
        private Object mQueryResultCache;
        /**
         * Stays null until setWhen is called; invoke then uses the current time.
         */
        private Long mWhen;

        Invocation(Prepared prepared, boolean evaluation) {
            mPrepared = prepared;
            mEvaluation = evaluation;
        }

        public ScriptInvocation addVariables(Map<String, Object> vars) {
            // An entry with an existing name replaces the earlier value.
            mVariables.putAll(vars);
            return this;
        }

        public ScriptInvocation addVariable(String name, Object value) {
            mVariables.put(name, value);
            return this;
        }

        public ScriptInvocation addArgs(Collection<Object> args) {
            mArgs.addAll(args);
            return this;
        }

        public ScriptInvocation addArgs(Object[] args) {
            // A null array throws NullPointerException from Arrays.asList.
            mArgs.addAll(Arrays.asList(args));
            return this;
        }

        public ScriptInvocation addArg(Object arg) {
            mArgs.add(arg);
            return this;
        }

        public ScriptInvocation addArgs(Map<String, Object> args) {
            // Named arguments are kept in insertion order, but getAllArgs places them by parameter
            // name.
            mNamedArgs.putAll(args);
            return this;
        }

        public ScriptInvocation setScopingObject(TopologyObject obj) {
            mScopingObject = obj;
            return this;
        }

        public ScriptInvocation setScopingObjectId(String objId) {
            mScopingObjectId = objId;
            return this;
        }

        public ScriptInvocation setRequiresCoherentResults(boolean enable) {
            mRequiresCoherentResults = enable;
            return this;
        }

        public ScriptInvocation setQueryResultCache(Object queryResultCache) {
            mQueryResultCache = queryResultCache;
            return this;
        }

        public ScriptInvocation setWhen(long when) {
            mWhen = Long.valueOf(when);
            return this;
        }

        public Map<String, Object> getVariables() {
            return mVariables;
        }

        public TopologyObject getScopingObject() {
            return mScopingObject;
        }

        public String getScopingObjectId() {
            return mScopingObjectId;
        }

        public boolean isRequiresCoherentResults() {
            return mRequiresCoherentResults;
        }

        public Object getQueryResultCache() {
            return mQueryResultCache;
        }

        public Long getWhen() {
            return mWhen;
        }

        /**
         * The positional arguments, followed by the named arguments in the order of the script's
         * parameter names after the positional ones.
         */
        public Object[] getAllArgs() {
            // Starts from a copy of the positional arguments, so repeated calls do not grow mArgs.
            final List<Object> all = new ArrayList<Object>(mArgs);
            if (!mNamedArgs.isEmpty()) {
                final List<String> names = mPrepared.mScript.getParameterNames();
                // Filling starts at the first parameter not covered by a positional argument and
                // stops at the last parameter name. A name missing from the map adds null, and a
                // null name list adds nothing. Example: positional [a], names [x, y, z] and named
                // {y=2, z=3} give [a, 2, 3]; a named entry for x would be ignored because x is
                // already positional.
                for (int i = all.size(); names != null && i < names.size(); i++) {
                    all.add(mNamedArgs.get(names.get(i)));
                }
            }
            return all.toArray();
        }

        public boolean isEvaluation() {
            return mEvaluation;
        }
    }
}
