package com.raldaro.nitro.service.rule.expression;

/**
 * A checked exception, so callers must catch or declare it. Each constructor only forwards to the
 * matching Exception constructor and adds no state of its own.
 */
public class PrepareVariableException extends Exception
{
    /**
     * Delegates to {@link java.lang.Exception#Exception()}.
     */
    public PrepareVariableException() {
        super();
    }

    /**
     * Delegates to {@link java.lang.Exception#Exception(String)}.
     * 
     * @param message
     *            the detail message.
     */
    public PrepareVariableException(String message) {
        super(message);
    }

    /**
     * Delegates to {@link java.lang.Exception#Exception(String, Throwable)}.
     * 
     * @param message
     *            the detail message.
     * @param cause
     *            the cause for the exception.
     */
    public PrepareVariableException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Delegates to {@link java.lang.Exception#Exception(Throwable)}.
     * 
     * @param cause
     *            the cause for the exception.
     */
    public PrepareVariableException(Throwable cause) {
        super(cause);
    }

}
