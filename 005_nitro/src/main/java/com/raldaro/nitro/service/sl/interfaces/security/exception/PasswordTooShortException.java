/*
 * Reports a password under the minimum length by building the message from two fixed parts around
 * the limit, and keeps the limit for getMinLength.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

import com.raldaro.nitro.service.security.core.NitroSecurityPolicyException;

@SuppressWarnings("serial")
public class PasswordTooShortException extends NitroSecurityPolicyException
{
    private final static String fixedmessage1 = "The password should be at least ";
    private final static String fixedmessage2 = " characters long";

    private int mMinLength;

    public PasswordTooShortException(int minLength)
    {
        // For minLength 8 the message reads "The password should be at least 8 characters long".
        // The value is not checked, so 0 or a negative number is used as given.
        super(fixedmessage1 + minLength + fixedmessage2);
        this.mMinLength = minLength;
    }

    public PasswordTooShortException(int minLength, Throwable cause)
    {
        super(fixedmessage1 + minLength + fixedmessage2, cause);
        this.mMinLength = minLength;
    }

    public int getMinLength()
    {
        return mMinLength;
    }

}
