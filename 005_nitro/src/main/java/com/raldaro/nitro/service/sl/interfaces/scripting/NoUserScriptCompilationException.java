/*
 * Compilation error subtype that passes its message unchanged to ScriptCompilationException, which
 * adds the compilation-error prefix.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

public class NoUserScriptCompilationException extends ScriptCompilationException {

    ///CLOVER:OFF
    public NoUserScriptCompilationException(String msg) {
        super(msg);
    }
    ///CLOVER:ON

}
