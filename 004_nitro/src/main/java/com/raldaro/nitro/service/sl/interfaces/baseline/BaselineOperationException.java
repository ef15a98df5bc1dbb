/*
 * Exception for failed baseline operations, declared by Baseline.enableComputation. Its three
 * constructors only pass a message, a message with a cause, or a cause on to
 * ServiceLayerException.
 */
package com.raldaro.nitro.service.sl.interfaces.baseline;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

public class BaselineOperationException extends ServiceLayerException
{
    public BaselineOperationException(final String errorMessage)
    {
        super(errorMessage);
    }

    public BaselineOperationException(final String errorMessage, final Throwable cause)
    {
        super(errorMessage, cause);
    }

    public BaselineOperationException(final Throwable cause)
    {
        super(cause);
    }
}
