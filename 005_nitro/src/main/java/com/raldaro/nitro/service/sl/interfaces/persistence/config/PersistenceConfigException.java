package com.raldaro.nitro.service.sl.interfaces.persistence.config;

/**
 * An exception that is thrown when there is a problem with persistence configuration
 */
public class PersistenceConfigException extends RuntimeException {

    /**
     * Creates persistence configuration exception
     * @param message Exception Message
     * @param cause root cause
     */
    public PersistenceConfigException(String message, Throwable cause) {
        // Unchecked, so callers need not declare it; the cause is kept for the stack trace.
        super(message, cause);
    }

    /**
     * Creates persistence configuration exception
     * @param message Exception Message
     */
    public PersistenceConfigException(String message) {
        // Use when there is no underlying exception to wrap.
        super(message);
    }

    /**
     * Creates persistence configuration exception
     * @param cause root cause
     */
    public PersistenceConfigException(Throwable cause) {
        // The message is taken from the cause, as RuntimeException does.
        super(cause);
    }

    /**
     * Creates persistence configuration exception
     */
    public PersistenceConfigException() {
    }
}
