/*
 * Fluent set of inputs for one script call: variables, positional or named arguments, a scoping
 * object or its id, a coherence flag, a query result cache and a time. Each add or set method
 * returns the invocation so calls chain, and the getters read the collected values back once the
 * invocation is handed to the scripting service.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.Collection;
import java.util.Map;

public interface ScriptInvocation {
    ScriptInvocation addVariables(Map<String, Object> vars);
    ScriptInvocation addVariable(String name, Object value);
    ScriptInvocation addArgs(Collection<Object> args);
    ScriptInvocation addArgs(Object[] args);
    ScriptInvocation addArg(Object arg);
    /**
     * Named arguments come as a map, beside the positional overloads above.
     */
    ScriptInvocation addArgs(Map<String, Object> args);
    ScriptInvocation setScopingObject(TopologyObject obj);
    ScriptInvocation setScopingObjectId(String objId);
    ScriptInvocation setRequiresCoherentResults(boolean enable);
    ScriptInvocation setQueryResultCache(Object queryResultCache);
    ScriptInvocation setWhen(long when);
    Map<String, Object> getVariables();
    TopologyObject getScopingObject();
    String getScopingObjectId();
    boolean isRequiresCoherentResults();
    Object getQueryResultCache();
    Long getWhen();
    Object[] getAllArgs();
    @Deprecated
    boolean isEvaluation();
}
