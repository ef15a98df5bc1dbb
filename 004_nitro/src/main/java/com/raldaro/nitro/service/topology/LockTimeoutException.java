package com.raldaro.nitro.service.topology;

/**
 * Thrown when a lock on a cached topology object or type cannot be obtained in time.
 */
public class LockTimeoutException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public LockTimeoutException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
