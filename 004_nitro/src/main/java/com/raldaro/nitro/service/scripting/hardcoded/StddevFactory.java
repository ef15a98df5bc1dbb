/*
 * Holds the one shared factory, registered under the name "stddev", that builds
 * StddevHardcodedScript objects. make forwards the factory's name and text along with every
 * caller-supplied setting, and returns a new script each time.
 */
package com.raldaro.nitro.service.scripting.hardcoded;

import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.scripting.ScriptCallDeclaration;
import com.raldaro.nitro.service.scripting.preprocessor.ScriptPPVariable;

import java.util.List;
import java.util.Map;

public class StddevFactory extends HardcodedScriptFactory {

    /**
     * The constructor is private, so the static sInstance returned by v() is the only instance.
     */
    private StddevFactory() {
        super("stddev");
    }

    private static final StddevFactory sInstance = new StddevFactory();

    public static StddevFactory v() {
        return sInstance;
    }

    @Override
    public StddevHardcodedScript make(long timeoutInMillis, String description, List<QueryText> preprocessingQueries,
				      List<ScriptCallDeclaration> callDeclarations, List<ScriptPPVariable> preprocessedVariables,
				      Map<String, String> scriptContext) {
        return new StddevHardcodedScript(getName(), getText(), timeoutInMillis, description, preprocessingQueries,
					 callDeclarations, preprocessedVariables, scriptContext);
    }

}
