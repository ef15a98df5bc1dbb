/*
 * Exception declared by deleteDerivation and deleteDerivations; each constructor only forwards its
 * message and cause to DerivationServiceException.
 */
package com.raldaro.nitro.service.sl.interfaces.derivation;

public class DerivationDeleteException extends DerivationServiceException
{
	public DerivationDeleteException()
	{
		super();

	}

	public DerivationDeleteException(String message)
	{
		super(message);

	}

	public DerivationDeleteException(String message, Throwable cause)
	{
		super(message, cause);

	}

	public DerivationDeleteException(Throwable cause)
	{
		super(cause);

	}

}
