package com.raldaro.wcf.data.messages;

/**
 * A message telling the user that something failed.
 */
public class ErrorMessage extends StatusMessage
{
    private static final long serialVersionUID = 1L;

    public ErrorMessage(String message)
    {
        super(message);
    }
}
