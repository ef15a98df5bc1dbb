/*
 * Service-layer exception signalling that an instance property path could not be created; each
 * constructor forwards its message and cause unchanged to ServiceLayerRuntimeException.
 */
package com.raldaro.nitro.service.sl.interfaces.agent;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

public class CreateInstancePropertyPathException extends ServiceLayerRuntimeException
{
	private static final long serialVersionUID = -7947357641022850342L;

	public CreateInstancePropertyPathException()
	{
	}

	public CreateInstancePropertyPathException(String message)
	{
		super(message);
	}

	public CreateInstancePropertyPathException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public CreateInstancePropertyPathException(Throwable cause)
	{
		super(cause);
	}
}
