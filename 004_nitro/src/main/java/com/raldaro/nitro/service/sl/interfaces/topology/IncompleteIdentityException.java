/*
 * Unchecked exception carrying only a message, with no cause constructor.
 */
package com.raldaro.nitro.service.sl.interfaces.topology;

public class IncompleteIdentityException extends RuntimeException
{


    public IncompleteIdentityException(String message)
    {
        super(message);
    }

}
