/*
 * Reports the password-policy rule that a password must not be a dictionary word. It passes one
 * fixed message, with or without a cause, to NitroSecurityPolicyException.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

import com.raldaro.nitro.service.security.core.NitroSecurityPolicyException;

@SuppressWarnings("serial")
public class PasswordInDictionaryException extends NitroSecurityPolicyException
{
    private final static String fixedmessage = "The password should not be a dictionary word";

    public PasswordInDictionaryException()
    {
        super(fixedmessage);
    }

    public PasswordInDictionaryException(Throwable cause)
    {
        super(fixedmessage, cause);
    }

}
