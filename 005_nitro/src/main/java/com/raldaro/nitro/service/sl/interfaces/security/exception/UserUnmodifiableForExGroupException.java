/*
 * Signals that the member list of an external group cannot be changed. It carries one fixed
 * message and, optionally, a cause.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

@SuppressWarnings("serial")
public class UserUnmodifiableForExGroupException extends SecurityException {
    private final static String sErrorMessage = "The users of an external group can not change.";

    public UserUnmodifiableForExGroupException() {
        super(sErrorMessage);
    }

    public UserUnmodifiableForExGroupException(Throwable e) {
        super(sErrorMessage, e);
    }
}
