package com.raldaro.nitro.service.sl.interfaces.scripting.java;

import com.raldaro.nitro.service.sl.interfaces.ServiceLocator;

/**
 * A request object to be used for {@link Scriptlet#invoke}
 * It enables access to data suppliers (like bindings and arguments) as well as general model artifacts
 */
public interface ScriptletInvocationRequest {
    /**
     * Lets a scriptlet reach platform services without global state.
     */
    public ServiceLocator getServiceLocator();
    /**
     * The positional arguments the scriptlet was invoked with.
     */
    public Object[] getArgs();
    /**
     * Holds the variables, scope and timing of this invocation.
     */
    public ScriptInvocationContext getContext();
}
