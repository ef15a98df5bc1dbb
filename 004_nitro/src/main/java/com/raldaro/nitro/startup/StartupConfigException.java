package com.raldaro.nitro.startup;

/**
 * Signals that the startup configuration could not be found or read.
 */
public class StartupConfigException extends Exception {

    private static final long serialVersionUID = -2583740569431025896L;

    public StartupConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
