/*
 * Rejects a user name that already exists by raising it as an invalid argument. Both constructors
 * use one fixed message, and the second also chains a cause.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

@SuppressWarnings("serial")
public class UsernameNonUniqueException extends IllegalArgumentException
{
    private final static String fixedmessage = "User name already exists";
    
    public UsernameNonUniqueException()
    {
        super(fixedmessage);
    }
    
    public UsernameNonUniqueException(Throwable cause)
    {
        super(fixedmessage, cause);
    }
}
