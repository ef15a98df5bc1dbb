package com.raldaro.nitro.service.sl.interfaces.registry;

/**
 * Raised when a registry object or its entity form cannot be built.
 */
public class RegistryCreateException extends RegistryServiceException
{
    /**
     * Nullary constructs a registry create exception.
     */
    public RegistryCreateException() {
        // Has neither a message nor a cause.
        super();
    }

    /**
     * Constructs a new registry create exception with the specified message.
     * @param msg The error message.
     */
    public RegistryCreateException(String msg) {
        // Carries a message and no cause.
        super(msg);
    }

    /**
     * Constructs a new registry create exception with the specified message
     * and cause.
     * @param msg The error message.
     * @param throwable The causing exception.
     */
    public RegistryCreateException(String msg, Throwable throwable) {
        // Carries both a message and the underlying cause.
        super(msg, throwable);
    }

    /**
     * Constructs a new Create exception with the specified cause.
     * @param throwable The cause of this exception.
     */
    public RegistryCreateException(Throwable throwable) {
        // The message is taken from the cause.
        super(throwable);
    }
}
