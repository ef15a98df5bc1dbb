/*
 * Reports a password made of a single character repeated over and over. It forwards a fixed
 * message, and optionally a cause, to NitroSecurityPolicyException without adding state.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

import com.raldaro.nitro.service.security.core.NitroSecurityPolicyException;

@SuppressWarnings("serial")
public class PasswordRepSeqOfSameCharException extends NitroSecurityPolicyException
{
    private final static String fixedmessage =
            "The password should not be just a repeated sequence of the same character";

    public PasswordRepSeqOfSameCharException()
    {
        super(fixedmessage);
    }

    public PasswordRepSeqOfSameCharException(Throwable cause)
    {
        super(fixedmessage, cause);
    }

}
