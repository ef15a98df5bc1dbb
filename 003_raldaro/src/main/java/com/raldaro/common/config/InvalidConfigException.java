package com.raldaro.common.config;

import com.raldaro.common.util.LocalizableException;
import antlr.RecognitionException;

import java.io.File;

/**
 * Signals that an error occurred while processing a configuration file.
 */
public class InvalidConfigException extends LocalizableException
{
    /**
     * Constructs an <code>InvalidConfigException</code>
     * for the specified config file and cause
     *
     * @param filename  the filename of a config file
     * @param cause     the cause
     */
    public InvalidConfigException(File filename, Throwable cause)
    {
        // The message key "invalidConfigFile" takes two arguments: the file and the cause's
        // localized message.
        super("invalidConfigFile",
                  new Object[] {filename, cause.getLocalizedMessage()},
                  cause);
    }

    /**
     * Constructs an <code>InvalidConfigException</code>
     * for the specified config file and cause
     *
     * @param filename  the filename of a config file
     * @param cause     the cause
     */
    public InvalidConfigException(File filename, RecognitionException cause)
    {
        // For parse errors the line and column are included, so the key "invalidConfigFileAt"
        // takes four arguments.
        super("invalidConfigFileAt",
                  new Object[] {filename, new Integer(cause.getLine()),
                                new Integer(cause.getColumn()),
                                cause.getLocalizedMessage()},
                  cause);
    }

    /**
     * Constructs an <code>InvalidConfigException</code>
     * for the specified filename and cause
     *
     * @param filename  the filename of a config file
     * @param cause     the cause
     */
    public InvalidConfigException(String filename, Throwable cause)
    {
        // The same as the File form, but used when only a name is known; its key is
        // "invalidConfig".
        super("invalidConfig",
                  new Object[] {filename, cause.getLocalizedMessage()},
                  cause);
    }

    /**
     * Constructs an <code>InvalidConfigException</code>
     * for the specified filename and cause
     *
     * @param filename  the filename of a config file
     * @param cause     the cause
     */
    public InvalidConfigException(String filename, RecognitionException cause)
    {
        // The name-based variant with parse location; its key "invalidConfigAt" takes four
        // arguments.
        super("invalidConfigAt",
                  new Object[] {filename, new Integer(cause.getLine()),
                                new Integer(cause.getColumn()),
                                cause.getLocalizedMessage()},
                  cause);
    }
}
