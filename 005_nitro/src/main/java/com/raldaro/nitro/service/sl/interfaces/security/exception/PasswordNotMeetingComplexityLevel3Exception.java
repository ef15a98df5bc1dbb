/*
 * Reports a password missing the level-three mix of uppercase and lowercase letters, digits and at
 * least one special character. Both constructors forward a fixed message to
 * NitroSecurityPolicyException, and one of them also passes a cause.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

import com.raldaro.nitro.service.security.core.NitroSecurityPolicyException;

@SuppressWarnings("serial")
public class PasswordNotMeetingComplexityLevel3Exception extends NitroSecurityPolicyException
{
    private final static String fixedmessage = "The password must contain at least one special character, in addition to alpha (both uppercase and lowercase) and numeric characters";

    public PasswordNotMeetingComplexityLevel3Exception()
    {
        super(fixedmessage);
    }

    public PasswordNotMeetingComplexityLevel3Exception(Throwable cause)
    {
        super(fixedmessage, cause);
    }

}
