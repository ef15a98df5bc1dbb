/*
 * Adds no state or behaviour to RegistryException, so its four constructors forward any message
 * and cause unchanged; its only use is letting callers catch this case apart from other registry
 * failures.
 */
package com.raldaro.nitro.service.registry;

/**
 * This is thrown when the registry variable can't be found.
 * 
 */
public class RegistryVariableNotFoundException extends RegistryException {

    public RegistryVariableNotFoundException() {
        super();
    }

    public RegistryVariableNotFoundException(Throwable cause) {
        super(cause);
    }

    public RegistryVariableNotFoundException(String message) {
        super(message);
    }

    public RegistryVariableNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

}
