package com.raldaro.common.config;

import com.raldaro.common.util.LocalizableException;

/**
 * Signals a configuration error caused by an invalid config value.
 */
public class InvalidValueException extends LocalizableException
{
    /**
     * Constructs an <code>InvalidValueException</code>.
     *
     * @param key       the message key or string
     * @param arguments the array of arguments (if any)
     */
    public InvalidValueException(String key, Object arguments[])
    {
        // The key is localized through the superclass; a null array means no arguments.
        super(key, arguments);
    }

    /**
     * Constructs an <code>InvalidValueException</code>.
     *
     * @param key       the message key or string
     * @param configKey the configuration key
     */
    public InvalidValueException(String key, String configKey)
    {
        // This form is for a key that takes a single argument, the name of the offending config
        // entry.
        super(key, configKey);
    }

    /**
     * Constructs an <code>InvalidValueException</code>.
     *
     * @param forClass  the class whose {@link LocaleUtils}
     *                  should be used to localize the message
     * @param key       the message key or string
     * @param arguments the array of arguments (if any)
     */
    public InvalidValueException(Class forClass, String key,
                                 Object arguments[])
    {
        // forClass selects which class's resources localize the key.
        super(forClass, key, arguments);
    }

    /**
     * Constructs an <code>InvalidValueException</code>.
     *
     * @param forClass  the class whose {@link LocaleUtils}
     *                  should be used to localize the message
     * @param key       the message key or string
     * @param arguments the array of arguments (if any)
     * @param causedBy  the exception that caused the error
     */
    public InvalidValueException(Class forClass, String key,
                                 Object arguments[], Throwable causedBy)
    {
        // Keeps the cause, so the original failure stays in the stack trace.
        super(forClass, key, arguments, causedBy);
    }
}
