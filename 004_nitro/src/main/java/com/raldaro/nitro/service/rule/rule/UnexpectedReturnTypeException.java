/*
 * Checked exception with four constructors, each passing message and cause straight to Exception;
 * it adds no fields or behavior.
 */
package com.raldaro.nitro.service.rule.rule;

public class UnexpectedReturnTypeException extends Exception
{
    public UnexpectedReturnTypeException()
    {
    }

    public UnexpectedReturnTypeException(String message)
    {
        super(message);
    }

    public UnexpectedReturnTypeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public UnexpectedReturnTypeException(Throwable cause)
    {
        super(cause);
    }
}
