/*
 * Signals that a group name is already taken. Both constructors pass the same fixed message, and
 * the second also chains a cause.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

@SuppressWarnings("serial")
public class GroupnameNonUniqueException extends IllegalArgumentException
{
    private final static String fixedmessage = "Group name already exists";
    
    public GroupnameNonUniqueException()
    {
        super(fixedmessage);
    }

    public GroupnameNonUniqueException(Throwable cause)
    {
        super(fixedmessage, cause);
    }
}
