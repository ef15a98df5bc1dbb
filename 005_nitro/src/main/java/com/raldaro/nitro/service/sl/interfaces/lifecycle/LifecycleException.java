package com.raldaro.nitro.service.sl.interfaces.lifecycle;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Thrown when a component fails a lifecycle step (start, stop, upgrade).
 */
public class LifecycleException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public LifecycleException()
    {
        super();
    }

    public LifecycleException(String message)
    {
        super(message);
    }

    public LifecycleException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public LifecycleException(Throwable cause)
    {
        super(cause);
    }
}
