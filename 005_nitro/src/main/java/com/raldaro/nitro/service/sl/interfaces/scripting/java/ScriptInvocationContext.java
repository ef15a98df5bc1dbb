/*
 * Read-only view of one invocation's variables, scoping object, coherence flag, query result cache
 * and time, with the same getters as ScriptInvocation.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting.java;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.Map;

public interface ScriptInvocationContext {
    Map<String, Object> getVariables();
    TopologyObject getScopingObject();
    boolean isRequiresCoherentResults();
    Object getQueryResultCache();
    Long getWhen();

    @Deprecated
    boolean isEvaluation();
}
