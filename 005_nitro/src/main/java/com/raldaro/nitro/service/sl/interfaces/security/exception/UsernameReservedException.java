/*
 * Rejects a reserved user name. Its message states that names which both begin and end with two
 * underscores, such as __name__, are kept for internal use.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

@SuppressWarnings("serial")
public class UsernameReservedException extends IllegalArgumentException
{
    private final static String fixedmessage = "Invalid user name. Names both starting with and ending with two underscores are reserved for internal use only.";
    
    public UsernameReservedException()
    {
        super(fixedmessage);
    }
    
    public UsernameReservedException(Throwable cause)
    {
        super(fixedmessage, cause);
    }
}
