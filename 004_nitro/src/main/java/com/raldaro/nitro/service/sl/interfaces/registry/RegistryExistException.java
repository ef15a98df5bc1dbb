package com.raldaro.nitro.service.sl.interfaces.registry;

/**
 * Being a create error, it is also caught by handlers for RegistryCreateException.
 */
public class RegistryExistException extends RegistryCreateException
{
    /**
     * Nullary constructs a registry exist exception.
     */
    public RegistryExistException() {
        // Has neither a message nor a cause.
        super();
    }

    /**
     * Constructs a new registry exist exception with the specified message.
     * @param msg The error message.
     */
    public RegistryExistException(String msg) {
        // Carries a message and no cause.
        super(msg);
    }

    /**
     * Constructs a new registry exist exception with the specified message
     * and cause.
     * @param msg The error message.
     * @param throwable The causing exception.
     */
    public RegistryExistException(String msg, Throwable throwable) {
        // Carries both a message and the underlying cause.
        super(msg, throwable);
    }

    /**
     * Constructs a new exist exception with the specified cause.
     * @param throwable The cause of this exception.
     */
    public RegistryExistException(Throwable throwable) {
        // The message is taken from the cause.
        super(throwable);
    }
}
