/*
 * Unchecked exception for service-layer failures; its four constructors mirror those of
 * RuntimeException, so callers need not declare it.
 */
package com.raldaro.nitro.service.sl.interfaces;

public class ServiceLayerRuntimeException extends RuntimeException
{
    public ServiceLayerRuntimeException(){}

    public ServiceLayerRuntimeException(String s)
    {
        super(s);
    }

    public ServiceLayerRuntimeException(String s, Throwable throwable)
    {
        super(s, throwable);
    }

    public ServiceLayerRuntimeException(Throwable throwable)
    {
        super(throwable);
    }

}
