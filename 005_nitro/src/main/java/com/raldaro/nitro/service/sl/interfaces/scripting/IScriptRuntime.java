package com.raldaro.nitro.service.sl.interfaces.scripting;

/**
 * A runtime instance of a script invocation.
 */
public interface IScriptRuntime {
    /**
     * Reports the state of the thread running this invocation, so a stuck or blocked script can be
     * spotted.
     */
    public Thread.State getThreadState();

    public String getName();
}
