/*
 * Reports a password that lacks the level-two mix of letters and digits. The fixed message and an
 * optional cause go to NitroSecurityPolicyException, and the class adds no state.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

import com.raldaro.nitro.service.security.core.NitroSecurityPolicyException;

@SuppressWarnings("serial")
public class PasswordNotMeetingComplexityLevel2Exception extends NitroSecurityPolicyException
{
    private final static String fixedmessage = "The password must contain both alpha and numeric characters";

    public PasswordNotMeetingComplexityLevel2Exception()
    {
        super(fixedmessage);
    }

    public PasswordNotMeetingComplexityLevel2Exception(Throwable cause)
    {
        super(fixedmessage, cause);
    }

}
