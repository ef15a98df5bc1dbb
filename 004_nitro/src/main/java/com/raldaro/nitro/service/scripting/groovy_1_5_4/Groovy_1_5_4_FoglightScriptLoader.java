/*
 * Adapts a ScriptLoader to the groovy.lang loader interface. retrieveScript looks a script up by
 * name in the wrapped loader. runScript packs Groovy call arguments into Args, calls the Script,
 * and turns its checked failure into the unchecked TransportException.
 */
package com.raldaro.nitro.service.scripting.groovy_1_5_4;

import com.raldaro.nitro.service.scripting.Args;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.scripting.ScriptLoader;
import com.raldaro.nitro.service.scripting.errors.TransportException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;

import groovy.lang.FoglightScriptLoader;

import java.util.Map;

public class Groovy_1_5_4_FoglightScriptLoader
        implements FoglightScriptLoader {
    private ScriptLoader mWrappedLoader;

    public Groovy_1_5_4_FoglightScriptLoader(ScriptLoader wrappedLoader) {
        mWrappedLoader = wrappedLoader;
    }

    public Object runScript(Object script, Object[] args) {
        if (!(script instanceof Script)) {
            throw new TransportException(new ClassCastException("Trying to coerce a " +
                    script.getClass() +
                    " to com.raldaro.nitro.service.scripting.Script"));
        }

        Object[] argsArray = args;

        Args packedArgs = new Groovy_1_5_4_Args();

        // Element 0 must be an Object[] and becomes the context, so an empty args array or a
        // context of any other type fails here.
        packedArgs.setContext((Object[])argsArray[0]);

        // Every element after the context is also added positionally. For example, {ctx, {"a":1},
        // 5} adds the map and 5 this way, and the block below then adds a=1 by name.
        for (int i = 1; i < argsArray.length; ++i) {
            packedArgs.add(argsArray[i]);
        }

        // A map with only String keys is also added as named arguments
        if ((argsArray.length > 1) &&
                (argsArray[1] != null) &&
                ((argsArray[1] instanceof Map))) {
            @SuppressWarnings({"unchecked"})
            Map<Object, Object> paramsMap = (Map<Object, Object>) argsArray[1];

            // Only element 1 is examined. A single non-String key skips all named entries, so
            // {"a":1, 2:"b"} adds none.
            boolean hasNonStringKeys = false;

            for (Object key : paramsMap.keySet()) {
                if (!(key instanceof String)) {
                    hasNonStringKeys = true;
                    break;
                }
            }

            if (!hasNonStringKeys) {
                for (Object entryObj : paramsMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) entryObj;
                    packedArgs.add((String) entry.getKey(), entry.getValue());
                }
            }
        }

        try {
            // Only the service-layer ScriptException is wrapped, and runtime exceptions from the
            // call pass through unchanged.
            return ((Script) script).call(packedArgs);
        } catch (ScriptException se) {
            throw new TransportException(se);
        }
    }

    public Object retrieveScript(String name) {
        return mWrappedLoader.getScript(name);
    }
}
