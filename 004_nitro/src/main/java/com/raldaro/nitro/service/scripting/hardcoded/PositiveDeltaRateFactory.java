/*
 * Supplies the single factory registered under "positive_delta_rate", which creates scripts that
 * return the per-second rise between an object's two latest stored observations.
 */
package com.raldaro.nitro.service.scripting.hardcoded;

import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.ScriptCallDeclaration;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;

import java.util.List;
import java.util.Map;

public class PositiveDeltaRateFactory  extends HardcodedScriptFactory {


    private PositiveDeltaRateFactory()
    {
        super("positive_delta_rate");
    }

    private static final PositiveDeltaRateFactory sInstance = new PositiveDeltaRateFactory();

    public static PositiveDeltaRateFactory v()
    {
        return sInstance;
    }

    @Override
    public PositiveDeltaRateHardcodedScript make(long timeoutInMillis, String description, List<QueryText> preprocessingQueries, List<ScriptCallDeclaration> callDeclarations,
            List<ScriptPPVariable> preprocessedVariables, Map<String, String> scriptContext)
    {
        // Each call creates a fresh script; the registry name becomes the script name and the base
        // factory's placeholder becomes its text.
        return new PositiveDeltaRateHardcodedScript(getName(), getText(), timeoutInMillis, description, preprocessingQueries, callDeclarations, preprocessedVariables, scriptContext);
    }}
