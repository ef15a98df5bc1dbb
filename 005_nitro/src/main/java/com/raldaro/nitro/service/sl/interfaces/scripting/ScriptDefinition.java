/*
 * Fluent builder for an ad-hoc script: each setter returns the definition so calls chain, and
 * prepare or verification then turn it into a runnable script or a verification request.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

public interface ScriptDefinition {
    ScriptDefinition setName(String name);
    String getText();
    String getName();
    ScriptDefinition setWcfModuleId(String wcfModuleId);
    ScriptDefinition setCartridgeName(String cartridgeName);
    ScriptDefinition setCartridgeVersion(String cartridgeVersion);

    ScriptDefinition setClassLoader(ClassLoader classLoader);

    PreparedScript prepare() throws ScriptingException;
    ScriptVerification verification();
}
