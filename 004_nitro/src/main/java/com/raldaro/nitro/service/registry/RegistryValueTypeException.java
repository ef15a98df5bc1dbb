/*
 * A RegistryException subtype with no state of its own, whose constructors each pass their message
 * and cause straight to the superclass.
 */
package com.raldaro.nitro.service.registry;

public class RegistryValueTypeException extends RegistryException {

    public RegistryValueTypeException() {
        super();
    }

    public RegistryValueTypeException(Throwable cause) {
        super(cause);
    }

    public RegistryValueTypeException(String message) {
        super(message);
    }

    public RegistryValueTypeException(String message, Throwable cause) {
        super(message, cause);
    }

}
