/*
 * Holds the one shared factory, registered under the name "registry", that builds
 * RegistryHardcodedScript objects. make passes the factory's own name and text from its
 * superclass, together with the caller's timeout, description, preprocessing queries, call
 * declarations, preprocessed variables and script context.
 */
package com.raldaro.nitro.service.scripting.hardcoded;

import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.ScriptCallDeclaration;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;

import java.util.List;
import java.util.Map;

public class RegistryFactory extends HardcodedScriptFactory {

    /**
     * The constructor is private, so sInstance is the only instance; callers reach it through v().
     */
    private RegistryFactory() {
        super("registry");
    }

    private static final RegistryFactory sInstance = new RegistryFactory();

    public static RegistryFactory v() {
        return sInstance;
    }

    @Override
    public RegistryHardcodedScript make(long timeoutInMillis, String description, List<QueryText> preprocessingQueries,
                                        List<ScriptCallDeclaration> callDeclarations, List<ScriptPPVariable> preprocessedVariables,
                                        Map<String, String> scriptContext) {
	// Each call returns a new script object; only the factory is shared.
	return new RegistryHardcodedScript(getName(), getText(), timeoutInMillis, description, preprocessingQueries,
					   callDeclarations, preprocessedVariables, scriptContext);
    }

}
