package com.raldaro.common.config;

import com.raldaro.common.util.WrappingRuntimeException;

/**
 * Signals that the backup copy of a configuration file could not be made, so the file was not
 * rewritten.
 */
public class ConfigBackupFailureException extends WrappingRuntimeException {

    private static final long serialVersionUID = -6090872719426310415L;

    public ConfigBackupFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
