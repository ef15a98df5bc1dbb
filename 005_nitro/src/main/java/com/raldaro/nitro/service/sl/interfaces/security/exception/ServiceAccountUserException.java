/*
 * Refuses the creation of service accounts. Both constructors pass the same fixed message, and the
 * second chains a cause.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

@SuppressWarnings("serial")
public class ServiceAccountUserException extends SecurityException {

    private final static String fixedmessage = "Can not create service accounts.";

    public ServiceAccountUserException() {
        super(fixedmessage);
    }

    public ServiceAccountUserException(Throwable cause) {
        super(fixedmessage, cause);
    }
}
