/*
 * Base of the create, delete, save and not-found derivation exceptions, so a single catch of this
 * type handles all of them.
 */
package com.raldaro.nitro.service.sl.interfaces.derivation;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerRuntimeException;

/**
 * Each constructor passes its message and cause unchanged to ServiceLayerRuntimeException.
 */
public class DerivationServiceException extends ServiceLayerRuntimeException
{
	public DerivationServiceException()
	{
		super();

	}

	public DerivationServiceException(String message)
	{
		super(message);

	}

	public DerivationServiceException(String message, Throwable cause)
	{
		super(message, cause);

	}

	public DerivationServiceException(Throwable cause)
	{
		super(cause);

	}

}
