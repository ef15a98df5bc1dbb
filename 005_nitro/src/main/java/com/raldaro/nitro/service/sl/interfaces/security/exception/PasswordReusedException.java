/*
 * Reports a password that matches one used before. Each constructor passes the same fixed message
 * to NitroSecurityPolicyException, and the second adds a cause.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

import com.raldaro.nitro.service.security.core.NitroSecurityPolicyException;

@SuppressWarnings("serial")
public class PasswordReusedException extends NitroSecurityPolicyException
{
    private final static String fixedmessage = "The password has been used before.";

    public PasswordReusedException()
    {
        super(fixedmessage);
    }

    public PasswordReusedException(Throwable cause)
    {
        super(fixedmessage, cause);
    }

}
