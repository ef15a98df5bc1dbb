/*
 * Exception declared by getDerivation, getDerivationVersion and editDerivation; each constructor
 * only forwards its message and cause to DerivationServiceException.
 */
package com.raldaro.nitro.service.sl.interfaces.derivation;

public class DerivationNotFoundException extends DerivationServiceException
{
	public DerivationNotFoundException()
	{
		super();

	}

	public DerivationNotFoundException(String message)
	{
		super(message);

	}

	public DerivationNotFoundException(String message, Throwable cause)
	{
		super(message, cause);

	}

	public DerivationNotFoundException(Throwable cause)
	{
		super(cause);

	}

}
