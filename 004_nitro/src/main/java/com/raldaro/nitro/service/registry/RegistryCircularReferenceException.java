package com.raldaro.nitro.service.registry;

/**
 * Exception generated when a registry lookup leads to a circular reference, for example object A has a property of
 * type B and object B has a property of type A, if resolving object's a property causes the resolution of the same
 * object it can cause infinite recursion.
 * 
 */
public class RegistryCircularReferenceException extends RegistryException {

    /**
     * Thrown when resolving a registry value leads back to a value already being resolved.
     */
    public RegistryCircularReferenceException() {
        super();
    }

    public RegistryCircularReferenceException(Throwable cause) {
        super(cause);
    }

    public RegistryCircularReferenceException(String message, Throwable cause) {
        super(message, cause);
    }

    public RegistryCircularReferenceException(String message) {
        super(message);
    }

}
