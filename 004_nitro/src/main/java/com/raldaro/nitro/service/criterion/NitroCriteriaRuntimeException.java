/*
 * Error type that CriteriaSupport declares for failures while running a NitroCriteria; every
 * constructor except the no-argument one forwards its message and cause to
 * ServiceLayerRuntimeException.
 */
package com.raldaro.nitro.service.criterion;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

public class NitroCriteriaRuntimeException
	extends ServiceLayerRuntimeException
{
    public NitroCriteriaRuntimeException()
    {
    }

    public NitroCriteriaRuntimeException(String message, Throwable cause) 
    {
        super(message, cause);
    }

    public NitroCriteriaRuntimeException(String message)
    {
        super(message);
    }

    public NitroCriteriaRuntimeException(Throwable cause)
    {
        super(cause);
    }
}
