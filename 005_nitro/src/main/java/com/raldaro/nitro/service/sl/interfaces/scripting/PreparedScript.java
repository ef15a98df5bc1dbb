/*
 * Gives out the invocation and evaluation objects of a script already prepared to run.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

public interface PreparedScript {
    ScriptInvocation invocation();
    ScriptInvocation evaluation();
}
