package com.raldaro.nitro.service.sl;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Thrown when no service is registered for a lookup.
 */
public class ServiceNotFoundException extends ServiceLayerException
{
	private static final long serialVersionUID = 1L;

	public ServiceNotFoundException()
	{
		super();
	}
}
