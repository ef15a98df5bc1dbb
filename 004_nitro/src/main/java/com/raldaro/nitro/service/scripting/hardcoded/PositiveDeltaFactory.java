/*
 * Supplies the single factory registered under "positive_delta", which creates scripts that return
 * the non-negative change between an object's two latest stored observations.
 */
package com.raldaro.nitro.service.scripting.hardcoded;

import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.ScriptCallDeclaration;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;

import java.util.List;
import java.util.Map;

public class PositiveDeltaFactory extends HardcodedScriptFactory {
    private PositiveDeltaFactory()
    {
        super("positive_delta");
    }

    private static final PositiveDeltaFactory sInstance = new PositiveDeltaFactory();

    public static PositiveDeltaFactory v()
    {
        return sInstance;
    }

    @Override
    public PositiveDeltaHardcodedScript make(long timeoutInMillis, String description, List<QueryText> preprocessingQueries, List<ScriptCallDeclaration> callDeclarations,
                                   List<ScriptPPVariable> preprocessedVariables, Map<String, String> scriptContext)
    {
        // Each call creates a fresh script; the registry name becomes the script name and the base
        // factory's placeholder becomes its text.
        return new PositiveDeltaHardcodedScript(getName(), getText(), timeoutInMillis, description, preprocessingQueries, callDeclarations, preprocessedVariables, scriptContext);
    }

}
