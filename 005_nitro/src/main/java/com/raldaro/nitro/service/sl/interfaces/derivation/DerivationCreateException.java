/*
 * Exception declared by createDerivationDefinition; each constructor only forwards its message and
 * cause to DerivationServiceException.
 */
package com.raldaro.nitro.service.sl.interfaces.derivation;

public class DerivationCreateException extends DerivationServiceException
{
	public DerivationCreateException()
	{
		super();

	}

	public DerivationCreateException(String message)
	{
		super(message);

	}

	public DerivationCreateException(String message, Throwable cause)
	{
		super(message, cause);

	}

	public DerivationCreateException(Throwable cause)
	{
		super(cause);

	}

}
