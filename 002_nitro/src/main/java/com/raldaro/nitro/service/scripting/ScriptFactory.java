/*
 * Creates a Script from a name, its text and an optional map of context variables.
 */
package com.raldaro.nitro.service.scripting;

import java.util.Map;

public interface ScriptFactory {
    public Script buildScript(String name, String text, Map<String, String> scriptContext);
}
