/*
 * Checked exception carrying only a message.
 */
package com.raldaro.nitro.service.scripting.errors;

public class MalformedSandboxPermissionException
        extends Exception {
    public MalformedSandboxPermissionException(String msg) {
        super(msg);
    }
}
