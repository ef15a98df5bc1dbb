package com.raldaro.nitro.service.sl.interfaces.alarm;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Thrown when no alarm annotation has the given id.
 */
public class AnnotationNotFoundException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public AnnotationNotFoundException()
    {
        super();
    }

    public AnnotationNotFoundException(String message)
    {
        super(message);
    }

    public AnnotationNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public AnnotationNotFoundException(Throwable cause)
    {
        super(cause);
    }
}
