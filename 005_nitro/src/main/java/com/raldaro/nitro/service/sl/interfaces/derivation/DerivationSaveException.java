/*
 * Exception declared by saveDerivation; each of its four constructors forwards its arguments
 * unchanged to DerivationServiceException.
 */
package com.raldaro.nitro.service.sl.interfaces.derivation;

public class DerivationSaveException extends DerivationServiceException
{
	public DerivationSaveException()
	{
		super();

	}

	public DerivationSaveException(String message)
	{
		super(message);

	}

	public DerivationSaveException(String message, Throwable cause)
	{
		super(message, cause);

	}

	public DerivationSaveException(Throwable cause)
	{
		super(cause);

	}

}
