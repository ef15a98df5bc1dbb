package com.raldaro.nitro.service.sl.interfaces.scripting.java;

/**
 * Implemented by Java language scripts with low-level contact with the script invocation environment.
 * State is passed explicitly to a scriptlet.
 */
public interface Scriptlet {
    /**
     * Invokes the scriptlet.
     *
     * @param request the request object describing the invocation request
     * @return value the method has returned, if any
     */
    Object invoke(ScriptletInvocationRequest request);
}
