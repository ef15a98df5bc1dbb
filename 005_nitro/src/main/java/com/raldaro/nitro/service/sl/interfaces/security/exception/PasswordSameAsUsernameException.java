/*
 * Reports a password equal to the user name. Both constructors forward one fixed message to
 * NitroSecurityPolicyException, and the second also chains the given cause.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

import com.raldaro.nitro.service.security.core.NitroSecurityPolicyException;

@SuppressWarnings("serial")
public class PasswordSameAsUsernameException extends NitroSecurityPolicyException
{
    private final static String fixedmessage = "The password should not be the same as the user name";

    public PasswordSameAsUsernameException()
    {
        super(fixedmessage);
    }

    public PasswordSameAsUsernameException(Throwable cause)
    {
        super(fixedmessage, cause);
    }

}
