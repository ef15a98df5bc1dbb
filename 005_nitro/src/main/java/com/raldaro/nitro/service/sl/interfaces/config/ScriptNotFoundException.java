package com.raldaro.nitro.service.sl.interfaces.config;

/**
 * Thrown when the named configuration script is not found.
 */
public class ScriptNotFoundException extends ConfigException
{
    private static final long serialVersionUID = 1L;

    public ScriptNotFoundException()
    {
        super();
    }

    public ScriptNotFoundException(String message)
    {
        super(message);
    }

    public ScriptNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ScriptNotFoundException(Throwable cause)
    {
        super(cause);
    }
}
