/*
 * Mutable, per-call state that serves two roles. Callers use it as the execution parameters,
 * filling it in through fluent setters that return it as a ScriptInvocation. Scripts read it as
 * their invocation context during exec. Script.run and runInternal write cartridge and
 * extension-context entries into the same variables map the caller filled. Until set, the scoping
 * object, time, cache, scoping object id and file name are null, and coherent results are
 * required.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptExecutionParams;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptInvocation;
import com.raldaro.nitro.service.sl.interfaces.scripting.java.ScriptInvocationContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ScriptInvocationImpl implements ScriptExecutionParams, ScriptInvocationContext {

    private TopologyObject scopingObject;
    private Args args;
    /**
     * Shared with the running script. Entries named cartridgeName, cartridgeVersion and
     * extensionContext are overwritten during a run.
     */
    private Map<String,Object> variables = new HashMap<String,Object>(4);
    /**
     * Defaults to true until a caller turns it off.
     */
    private boolean requiresCoherentResults =true;
    private Object queryResultCache;
    /**
     * Boxed, so null means no time was given; setWhen boxes the primitive it receives.
     */
    private Long when;
    private PreparedScriptImpl mPreparedScript;
    private String mScopingObjectId;
    private String mFilename;

    /**
     * Starts with an empty Args, so arguments are added only through the addArg and addArgs
     * methods.
     */
    public ScriptInvocationImpl(PreparedScriptImpl preparedScript) {

        this.args = new Args();
        this.mPreparedScript = preparedScript;
    }

    public void setPreparedScript(PreparedScriptImpl preparedScript) {

        mPreparedScript = preparedScript;
    }

    public TopologyObject getScopingObject() {

        return scopingObject;
    }

    public Args getArgs() {

        return args;
    }

    public Map<String, Object> getVariables() {

        return variables;
    }

    public ScriptInvocation setScopingObject(TopologyObject topologyObject) {

        this.scopingObject = topologyObject;
        return this;
    }

    public ScriptInvocation addArg(Object arg) {

        args.add(arg);
        return this;
    }

    /**
     * The array must be non-null; a null array fails in the loop, while its elements are added
     * even when null.
     */
    public ScriptInvocation addArgs(Object[] arguments) {

        for (Object o : arguments)
            args.add(o);
        return this;
    }

    public ScriptInvocation addArgs(Collection<Object> arguments) {

        this.args.addAll(arguments);
        return this;
    }

    public ScriptInvocation addVariable(String name, Object var) {

        this.variables.put(name, var);
        return this;
    }

    public ScriptInvocation addVariables(Map<String, Object> variables) {

        // A null map is ignored, and existing entries with the same names are replaced.
        if (null != variables)
            this.variables.putAll(variables);
        return this;
    }

    public boolean isRequiresCoherentResults() {

        return requiresCoherentResults;
    }

    public ScriptInvocation setRequiresCoherentResults(boolean requiresCoherentResults) {

        this.requiresCoherentResults = requiresCoherentResults;
        return this;
    }

    public Object getQueryResultCache() {

        return queryResultCache;
    }

    public ScriptInvocation setQueryResultCache(Object queryResultCache) {

        this.queryResultCache = queryResultCache;
        return this;
    }

    public Long getWhen() {

        return when;
    }

    public ScriptInvocation setWhen(long when) {

        this.when = when;
        return this;
    }

    public PreparedScriptImpl getPreparedScript() {

        return mPreparedScript;
    }

    public ScriptInvocation addArgs(Map<String, Object> argsMap) {

        this.args.addAll(argsMap);
        return this;
    }

    /**
     * Returns true for every instance, whatever has been set.
     */
    public boolean isEvaluation() {

        return true;
    }

    public ScriptInvocation setScopingObjectId(String scopingObjectId) {

        mScopingObjectId = scopingObjectId;
        return this;
    }

    public String getScopingObjectId() {

        return mScopingObjectId;
    }

    public Object[] getAllArgs() {

        // Delegates to Args, so the result reflects all arguments added so far, in whatever form
        // Args provides.
        return args.retrieveArrayView();
    }

    public void setFileName(String filename) {

        mFilename = filename;
    }

    public String getFilename() {

        return mFilename;
    }
};
