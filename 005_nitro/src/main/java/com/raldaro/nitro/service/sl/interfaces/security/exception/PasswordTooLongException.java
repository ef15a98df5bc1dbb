/*
 * Reports a password over the maximum length by appending the limit to the message, and keeps the
 * limit for getMaxPasswordLength.
 */
package com.raldaro.nitro.service.sl.interfaces.security.exception;

@SuppressWarnings("serial")
public class PasswordTooLongException extends IllegalArgumentException
{
    /**
     * The limit is concatenated directly after this text, so a limit of 64 gives a message ending
     * in "is:  64", with two spaces.
     */
    private final static String fixedmessage = "Password too long. The maximum length is:  ";

    private int mMaxPasswordLength;

    public PasswordTooLongException(int maxPasswordLength)
    {
        super(fixedmessage + maxPasswordLength);
        this.mMaxPasswordLength = maxPasswordLength;
    }

    /**
     * The cause comes first here, unlike PasswordTooShortException, where the cause comes second.
     */
    public PasswordTooLongException(Throwable cause, int maxPasswordLength)
    {
        super(fixedmessage + maxPasswordLength, cause);
        this.mMaxPasswordLength = maxPasswordLength;
    }

    public int getMaxPasswordLength()
    {
        return mMaxPasswordLength;
    }

}
