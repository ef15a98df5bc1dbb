package com.raldaro.nitro.extension;

/**
 * Base of the failures to look up an extension or service registered with the server.
 */
public class ExtensionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ExtensionException()
    {
        super();
    }

    public ExtensionException(String message)
    {
        super(message);
    }

    public ExtensionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ExtensionException(Throwable cause)
    {
        super(cause);
    }
}
