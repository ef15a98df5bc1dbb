/*
 * Script runtime exception whose message starts with "script language resolution error: " and then
 * the caller's text.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

public class ScriptLanguageResolutionException extends ScriptRuntimeException {
    public ScriptLanguageResolutionException(String msg) {
        super("script language resolution error: " + msg);
    }
}
