package com.raldaro.nitro.service.action.api;

/**
 * This ParameterSelectionException is thrown when selecting
 * action parameters fails.
 *
 */
public class ParameterSelectionException extends Exception
{
    /**
     * Constructs an <code>ParameterSelectionException</code> with no detail message.
     */
    public ParameterSelectionException()
    {
        // Thrown by getParametersMetadata(Map) when the metadata cannot be chosen from the given
        // selective parameters.
        super();
    }

    /**
     * Constructs an <code>ParameterSelectionException</code> with the specified detail message.
     *
     * @param message The detail message.
     */
    public ParameterSelectionException(String message)
    {
        super(message);
    }

    /**
     * Constructs an <code>ParameterSelectionException</code> with the
     * specified detail message and nested <code>Throwable</code>.
     *
     * @param message The detail message.
     * @param cause   The nested <code>Throwable</code>.
     */
    public ParameterSelectionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Constructs an <code>ParameterSelectionException</code> with the
     * specified nested <code>Throwable</code>.
     *
     * @param cause The nested <code>Throwable</code>.
     */
    public ParameterSelectionException(Throwable cause)
    {
        super(cause);
    }
}
