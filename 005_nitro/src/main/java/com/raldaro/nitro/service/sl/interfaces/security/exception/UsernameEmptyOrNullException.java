/*
 * Rejects a user name reported as empty by raising it as an invalid argument. It carries one fixed
 * message and an optional cause.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

@SuppressWarnings("serial")
public class UsernameEmptyOrNullException extends IllegalArgumentException
{
    private final static String fixedmessage = "The user name should not be empty";
    
    public UsernameEmptyOrNullException()
    {
        super(fixedmessage);
    }
    
    public UsernameEmptyOrNullException(Throwable cause)
    {
        super(fixedmessage, cause);
    }
}
