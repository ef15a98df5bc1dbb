package com.raldaro.nitro.service.sl.interfaces.registry;

/**
 * Raised when registry variables cannot be removed.
 */
public class RegistryDeleteException extends RegistryServiceException
{
    /**
     * Nullary constructs a registry delete exception.
     */
    public RegistryDeleteException() {
        // Has neither a message nor a cause.
        super();
    }

    /**
     * Constructs a new registry delete exception with the specified message.
     * @param msg The error message.
     */
    public RegistryDeleteException(String msg) {
        // Carries a message and no cause.
        super(msg);
    }

    /**
     * Constructs a new registry delete exception with the specified message
     * and cause.
     * @param msg The error message.
     * @param throwable The causing exception.
     */
    public RegistryDeleteException(String msg, Throwable throwable) {
        // Carries both a message and the underlying cause.
        super(msg, throwable);
    }

    /**
     * Constructs a new delete exception with the specified cause.
     * @param throwable The cause of this exception.
     */
    public RegistryDeleteException(Throwable throwable) {
        // The message is taken from the cause.
        super(throwable);
    }

}
