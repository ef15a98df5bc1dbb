/*
 * Reports a user name over the maximum length by appending the limit to the message, and keeps the
 * limit for getMaxUsernameLength.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

@SuppressWarnings("serial")
public class UsernameTooLongException extends IllegalArgumentException
{
    private final static String fixedmessage = "Username too long. The maximum length is: ";
    
    private int mMaxUsernameLength;
    
    public UsernameTooLongException(int maxUsernameLength)
    {
        // A limit of 32 gives "Username too long. The maximum length is: 32".
        super(fixedmessage + maxUsernameLength);
        this.mMaxUsernameLength = maxUsernameLength;
    }
    
    /**
     * The cause comes before the limit here, the same order as in PasswordTooLongException.
     */
    public UsernameTooLongException(Throwable cause, int maxUsernameLength)
    {
        super(fixedmessage + maxUsernameLength, cause);
        this.mMaxUsernameLength = maxUsernameLength;
    }
    
    public int getMaxUsernameLength()
    {
        return mMaxUsernameLength;
    }
    
}
