/*
 * Abstract base for the factories that the registry maps by name to concrete hardcoded scripts.
 */
package com.raldaro.nitro.service.scripting.hardcoded;

import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.ScriptCallDeclaration;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;

import java.util.List;
import java.util.Map;

public abstract class HardcodedScriptFactory
{
    private String mName;

    protected HardcodedScriptFactory(String name)
    {
        mName = name;
    }

    public abstract HardcodedScript make(long timeoutInMillis, String description, List<QueryText> preprocessingQueries, List<ScriptCallDeclaration> callDeclarations,
                                         List<ScriptPPVariable> preprocessedVariables, Map<String, String> scriptContext);

    protected String getName()
    {
        // The name serves both as the registry key and as the name of each script made.
        return mName;
    }

    /**
     * Fixed placeholder passed in as script text, since no text is ever executed.
     */
    protected String getText()
    {
        return "<compiled code>";
    }
}
