/*
 * Adds no members to ScriptInvocation, so the two types offer the same methods.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

@Deprecated // use ScriptInvocation instead
public interface ScriptExecutionParams extends ScriptInvocation {
}
