/*
 * Raised when a new password equals the old one. It carries one fixed message, optionally with a
 * cause, and holds no other state.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

@SuppressWarnings("serial")
public class PasswordIdenticalException extends SecurityException {
    private final static String fixedmessage = "New password should not be the same as the old password";

    public PasswordIdenticalException() {
        super(fixedmessage);
    }

    public PasswordIdenticalException(Throwable cause) {
        super(fixedmessage, cause);
    }

}
