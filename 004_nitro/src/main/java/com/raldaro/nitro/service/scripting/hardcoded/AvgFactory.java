/*
 * Supplies the single factory registered under "avg", which turns script settings into
 * average-computing script objects. The name passed to the superclass constructor is the lookup
 * key, so it must match the name callers pass to buildScript.
 */
package com.raldaro.nitro.service.scripting.hardcoded;

import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.ScriptCallDeclaration;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;

import java.util.List;
import java.util.Map;

public class AvgFactory extends HardcodedScriptFactory {
    private AvgFactory()
    {
        super("avg");
    }

    private static final AvgFactory sInstance = new AvgFactory();

    public static AvgFactory v()
    {
        return sInstance;
    }

    @Override
    public AvgHardcodedScript make(long timeoutInMillis, String description, List<QueryText> preprocessingQueries, List<ScriptCallDeclaration> callDeclarations,
                                   List<ScriptPPVariable> preprocessedVariables, Map<String, String> scriptContext)
    {
        // Each call yields a new script; the name and placeholder text come from the base factory.
        return new AvgHardcodedScript(getName(), getText(), timeoutInMillis, description, preprocessingQueries, callDeclarations, preprocessedVariables, scriptContext);
    }
}
