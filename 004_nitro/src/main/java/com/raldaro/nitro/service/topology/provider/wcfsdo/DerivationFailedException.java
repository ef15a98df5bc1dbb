/*
 * Package-private checked exception built from either a message or a wrapped cause, so callers
 * must catch or declare it.
 */
package com.raldaro.nitro.service.topology.provider.wcfsdo;

class DerivationFailedException extends Exception
{
    public DerivationFailedException(String message)
    {
        super(message);
    }

    public DerivationFailedException(Throwable cause)
    {
        super(cause);
    }
}
