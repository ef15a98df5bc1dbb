/*
 * Builds up, in fluent style, a script definition: text, name, cartridge name and version, module
 * id and class loader. Cartridge name and version are kept as entries in the context map, under
 * the same keys that Script.run copies into invocation variables. prepare hands the whole
 * definition to the scripting service, and verification wraps it in a ScriptVerificationImpl.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.service.sl.interfaces.scripting.PreparedScript;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDefinition;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptVerification;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptingException;

import java.util.HashMap;
import java.util.Map;

public class ScriptDefinitionImpl implements ScriptDefinition {

    private String mScriptText;
    private String mScriptName;
    /**
     * Keys are Script.VARIABLE_CARTRIDGE_NAME and VARIABLE_CARTRIDGE_VERSION; only the two
     * cartridge setters write to this map.
     */
    private final Map<String, String> mContext = new HashMap<String, String>(4);
    private String mWcfModuleId;
    private ScriptingService mScriptingService;
    private ClassLoader mClassLoader;

    /**
     * Package-private, so definitions are created only from within this package, together with the
     * service that later prepares them.
     */
    ScriptDefinitionImpl(String scriptText, ScriptingService scriptingService) {

        mScriptText = scriptText;
        mScriptingService = scriptingService;
    }

    public ScriptDefinition setName(String name) {

        mScriptName = name;
        return this;
    }

    /**
     * Private, so callers can add context only through the cartridge setters; a repeated key
     * overwrites the earlier value.
     */
    private ScriptDefinition addContextVariable(String varName, String varValue) {

        mContext.put(varName, varValue);
        return this;
    }

    public String getText() {

        return mScriptText;
    }

    public String getName() {

        return mScriptName;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it affect later prepare
     * calls.
     */
    public Map<String, String> getContext() {

        return mContext;
    }

    /**
     * A null name is stored as a null value, and getCartridgeName then returns null.
     */
    public ScriptDefinition setCartridgeName(String name) {

        return addContextVariable(Script.VARIABLE_CARTRIDGE_NAME, name);
    }

    public ScriptDefinition setCartridgeVersion(String version) {

        return addContextVariable(Script.VARIABLE_CARTRIDGE_VERSION, version);
    }

    public String getCartridgeName() {

        return mContext.get(Script.VARIABLE_CARTRIDGE_NAME);
    }

    public String getCartridgeVersion() {

        return mContext.get(Script.VARIABLE_CARTRIDGE_VERSION);
    }

    public PreparedScript prepare() throws ScriptingException {

        // Passes the whole definition, in its current state, to the service, so every setter must
        // be called before this.
        return mScriptingService.prepareScript(this);
    }

    public String getWcfModuleId() {
        return mWcfModuleId;
    }

    public ScriptDefinition setWcfModuleId(String wcfModuleId) {
        mWcfModuleId = wcfModuleId;
        return this;
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public ScriptDefinition setClassLoader(ClassLoader classLoader) {
        mClassLoader = classLoader;
        return this;
    }

    @Override
    public ScriptVerification verification() {
        return new ScriptVerificationImpl(this);
    }
}
