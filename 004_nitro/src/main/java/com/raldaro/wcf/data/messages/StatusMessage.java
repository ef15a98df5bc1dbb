package com.raldaro.wcf.data.messages;

import java.io.Serializable;

/**
 * A message about the state of an operation, for the user.
 */
public class StatusMessage implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String message;

    public StatusMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    public String toString()
    {
        return message;
    }
}
