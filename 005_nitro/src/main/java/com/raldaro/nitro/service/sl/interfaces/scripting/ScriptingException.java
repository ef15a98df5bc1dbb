package com.raldaro.nitro.service.sl.interfaces.scripting;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

/**
 * Thrown when a script cannot be found, compiled or run.
 */
public class ScriptingException extends ServiceLayerException
{
    private static final long serialVersionUID = 1L;

    public ScriptingException()
    {
        super();
    }

    public ScriptingException(String message)
    {
        super(message);
    }

    public ScriptingException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ScriptingException(Throwable cause)
    {
        super(cause);
    }
}
