/*
 * Unchecked exception declared by the topology service's object endUpdate. It extends
 * IllegalArgumentException, so handlers catching that type also catch it.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

public class DuplicateIdentityException extends IllegalArgumentException
{

    public DuplicateIdentityException()
    {
        super();
    }

    public DuplicateIdentityException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public DuplicateIdentityException(String s)
    {
        super(s);
    }

    public DuplicateIdentityException(Throwable cause)
    {
        super(cause);
    }

}
