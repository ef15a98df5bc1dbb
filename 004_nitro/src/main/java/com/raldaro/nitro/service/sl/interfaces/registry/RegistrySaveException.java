package com.raldaro.nitro.service.sl.interfaces.registry;

/**
 * Signals when a save in the Registry Service has gone awry.
 */
public class RegistrySaveException extends RegistryServiceException
{
    /**
     * Nullary constructor for registry save exception.
     */
    public RegistrySaveException() {
        // Has neither a message nor a cause.
        super();
    }

    /**
     * Constructs a new save exception with the specified error message.
     * @param msg The error message.
     */
    public RegistrySaveException(String msg) {
        // Carries a message and no cause.
        super(msg);
    }

    /**
     * Constructs a new save exception with the specified error message and
     * cause.
     * @param msg The error message.
     * @param throwable The causing exception.
     */
    public RegistrySaveException(String msg, Throwable throwable) {
        // Carries both a message and the underlying cause.
        super(msg, throwable);
    }

    /**
     * Constructs a new save exception with the specified cause.
     * @param throwable The cause of this exception.
     */
    public RegistrySaveException(Throwable throwable) {
        // The message is taken from the cause.
        super(throwable);
    }
}
