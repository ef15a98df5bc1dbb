/*
 * Script runtime exception whose message starts with "script compilation error: " and then the
 * caller's text.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

public class ScriptCompilationException extends ScriptRuntimeException {
    public ScriptCompilationException(String msg) {
        super("script compilation error: " + msg);
    }
}
