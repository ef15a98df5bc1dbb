/*
 * Unchecked exception with the four usual RuntimeException constructors. The no-argument one
 * leaves both message and cause null.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

public class TopologyChangeVetoException extends RuntimeException
{
    public TopologyChangeVetoException()
    {
    }

    public TopologyChangeVetoException(String message)
    {
        super(message);
    }

    public TopologyChangeVetoException(Throwable cause)
    {
        super(cause);
    }

    public TopologyChangeVetoException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
